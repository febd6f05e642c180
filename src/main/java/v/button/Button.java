/*
 * Subclasses AppCompatButton with only the attribute constructor, so it can be inflated from
 * layout XML but not built from a context alone.
 */
package v.button;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button: the AppCompat button, so layouts tint it from the theme.
 */
public class Button extends AppCompatButton {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
