/*
 * Stacks a loading spinner, an error text and an optional content view in one frame, showing at
 * most one of them at a time through a shared show routine. Taps on the error text and a network
 * that comes back both lead to the same retry call, which reaches the listener until release
 * clears it.
 */
package v.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Frame that shows one of three views: a loading spinner, the content added by addContent, or an
 * error text. Tapping the error text asks the OnRetryListener to retry.
 */
public class CustomFrameLayout extends FrameLayout implements View.OnClickListener {

    public interface OnRetryListener {
        void onRetry();
    }

    private View content;
    private final ProgressBar loadingView;
    private final TextView errorView;
    private OnRetryListener listener;

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        // The spinner and the error view are children from construction, so they exist before any
        // content is added.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        errorView.setOnClickListener(this);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the content view beneath the loading and error views; it shows until another state does.
     */
    public void addContent(View view, ViewGroup.LayoutParams params) {
        content = view;
        // Index 0 places the content first among the children, so the spinner and the error text
        // draw above it.
        addView(view, 0, params);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        // Before addContent, content is null, so this hides the other two views and leaves the
        // frame blank.
        show(content);
    }

    /**
     * Shows the error's message in place of the content.
     */
    public void showError(Throwable e) {
        // A null throwable gives empty text, and a throwable without a message shows its toString,
        // for example java.net.SocketTimeoutException.
        errorView.setText(e == null ? null : e.getMessage() != null ? e.getMessage() : e.toString());
        show(errorView);
    }

    private void show(View view) {
        // Each view's visibility comes from whether it is the target, so one call leaves at most
        // one view visible.
        if (content != null) content.setVisibility(view == content ? VISIBLE : GONE);
        loadingView.setVisibility(view == loadingView ? VISIBLE : GONE);
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
    }

    /**
     * A network that comes back while the error shows triggers a retry.
     */
    public void onNetworkChanged(boolean hasNetwork) {
        if (hasNetwork && errorView.getVisibility() == VISIBLE) {
            // Reuses the click path, so nothing happens when no listener is set.
            onClick(errorView);
        }
    }

    public void setListener(OnRetryListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener, so nothing reaches a destroyed owner.
     */
    public void release() {
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onRetry();
        }
    }
}
