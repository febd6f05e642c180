/*
 * A TextView that turns a finger lift over its right compound drawable into a click and passes it
 * to a ClickListener set through setListener. Every other touch goes to the normal TextView
 * handling.
 */
package ui.textView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * @describe TextView右边可以点击的图标
 */
public class ClickTextView extends TextView {

    private Drawable rightDrawable;
    ClickListener listener;


    public ClickTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupDrawableBounds();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    private void setupDrawableBounds() {
        // Index 2 of getCompoundDrawables is the right drawable. Its bounds are set to its
        // intrinsic size.
        rightDrawable = getCompoundDrawables()[2];
        if (rightDrawable == null) {
            return;
        }
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawableRight = getCompoundDrawables()[2];
            if (drawableRight != null) {
                // The hit strip runs from the drawable's left edge to the plain right padding. The
                // left edge is the width minus the total right padding, which includes the
                // drawable and its gap. For example, width 300, total right padding 60 and padding
                // 10 give x strictly between 240 and 290.
                boolean isInnerWidth = (event.getX() > getWidth() - getTotalPaddingRight()) &&
                        (event.getX() < getWidth() - getPaddingRight());
                if (isInnerWidth) {
                    if (listener != null) listener.onClick(this);
                    // The event is consumed even with no listener, so a tap on the icon never
                    // reaches TextView's own handling.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

}
