/*
 * Adapts SwipeRefreshLayout to a header-refresh listener. The layout registers itself as its own
 * OnRefreshListener and forwards each pull to the OnHeaderRefreshListener. The caller then stops
 * the spinner with onHeaderRefreshComplete once its load ends.
 */
package widget.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-down refresh around one scrolling child. A pull calls the OnHeaderRefreshListener;
 * onHeaderRefreshComplete ends the spinner.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshLayout view);
    }

    private OnHeaderRefreshListener headerListener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SwipeRefreshLayout keeps a single refresh listener, so a later setOnRefreshListener call
        // would replace this one and pulls would no longer reach headerListener.
        setOnRefreshListener(this);
    }

    public void setPullToRefresh(boolean enable) {
        // Disabling turns off the pull gesture as a whole.
        setEnabled(enable);
    }

    /**
     * This layout has no footer, so pulling up never loads more; its callers turn it off.
     */
    public void setPullLoadMore(boolean enable) {
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerListener = listener;
    }

    public void onHeaderRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // With no listener set, a pull still starts the spinner, and it keeps turning until
        // onHeaderRefreshComplete is called.
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }
}
