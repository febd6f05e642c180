/*
 * Drives refresh and paging from touch and scroll events. onTouchEvent turns a downward drag at
 * the top into header padding and calls refresh when the drag is released past the threshold.
 * Settling the scroll on the footer, or tapping it, calls loadMore instead. The refreshing and
 * loadingMore flags keep the two requests apart: loadMore does nothing during a refresh or an
 * earlier load. stopLoadMore ends paging, and subclasses end a refresh by clearing refreshing.
 */
package widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a status header at position 0 (so data rows start at 1) and a load-more footer.
 * Pulling the list down past the header asks the listener to refresh; reaching or tapping the
 * footer asks it for more, while load-more is enabled (it starts enabled, and each refresh enables
 * it again: several lists page on without ever turning it on).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface IListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    protected IListViewListener listener;
    /**
     * Set by refresh. Nothing in this class clears it; subclasses such as PullListView do, and
     * until then pulls and load-more are ignored.
     */
    protected boolean refreshing;
    /**
     * Set when a load-more request goes out. It is cleared by stopLoadMore or setPullLoadEnable
     * and blocks repeat requests until then.
     */
    private boolean loadingMore;
    /**
     * Starts false, so the pull gesture does nothing until setPullRefreshEnable(true) is called.
     */
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;

    private final LinearLayout header;
    private final ImageView pullArrow;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final LinearLayout footer;
    private final ImageView footerArrow;
    private final ProgressBar footerProgress;

    /** Pull distance in pixels; 0 when not pulling. */
    private float pullDistance;
    /**
     * Raw screen Y of the previous touch event. Raw coordinates do not shift as the list content
     * moves.
     */
    private float lastY;
    /**
     * Eight times the 8dp padding, which is 64dp. Because the pull distance is half the finger
     * travel, at density 2 that is 128px of pull and 256px of drag.
     */
    private final int pullThreshold;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        pullThreshold = pad * 8;

        header = row(context, pad);
        pullArrow = new ImageView(context);
        pullArrow.setImageResource(android.R.drawable.arrow_down_float);
        pullArrow.setVisibility(GONE);
        headerProgress = new ProgressBar(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        header.addView(pullArrow);
        header.addView(headerProgress);
        header.addView(headerText);
        // The header starts collapsed, with no spinner, no text and the arrow hidden.
        showHeader(null, false);
        // Added in the constructor, so it is in place before any adapter is set; this is why data
        // rows begin at position 1. Passing false for isSelectable keeps it from being picked as a
        // row.
        addHeaderView(header, null, false);

        footer = row(context, pad);
        footerArrow = new ImageView(context);
        footerArrow.setImageResource(android.R.drawable.arrow_down_float);
        footerProgress = new ProgressBar(context);
        footer.addView(footerArrow);
        footer.addView(footerProgress);
        footer.setOnClickListener(this);
        addFooterView(footer, null, false);
        // Must run after the footer views exist, since it sets their visibility.
        setPullLoadEnable(true);

        setOnScrollListener(this);
    }

    private static LinearLayout row(Context context, int pad) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, 0, pad, 0);
        return row;
    }

    public void setIListViewListener(IListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    /**
     * Shows the footer and lets it load more, or hides it.
     */
    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        // Also clears loadingMore and hides the spinner. A refresh, which calls this, therefore
        // drops any load-more still pending, and a late stopLoadMore changes nothing.
        loadingMore = false;
        footerArrow.setVisibility(enable ? VISIBLE : GONE);
        footerProgress.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerProgress.setVisibility(GONE);
        footerArrow.setVisibility(pullLoadEnable ? VISIBLE : GONE);
    }

    /**
     * Shows the spinner in the header, scrolls to it and asks the listener to refresh from the
     * first page, with load-more enabled again.
     */
    protected void refresh() {
        refreshing = true;
        // Re-enables paging for the new first page, even if the list had turned it off.
        setPullLoadEnable(true);
        showHeader(null, true);
        // Scrolls to the header so the spinner is visible.
        setSelection(0);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Header content: the spinner while loading, else the text; with neither the row collapses.
     */
    protected void showHeader(String text, boolean loading) {
        headerProgress.setVisibility(loading ? VISIBLE : GONE);
        headerText.setText(text);
        // Text shows only when not loading and not null. A null text with loading false collapses
        // the row, as the constructor and a successful stop do.
        headerText.setVisibility(!loading && text != null ? VISIBLE : GONE);
    }

    /** Data rows, without the header and footer. */
    protected int getDataCount() {
        // getAdapter returns the wrapper that includes the header and footer, so both are
        // subtracted. For example, 10 data rows give 12 - 1 - 1 = 10.
        return getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void loadMore() {
        // Ignored while load-more is disabled, while a page is already loading, or during a
        // refresh.
        if (!pullLoadEnable || loadingMore || refreshing) return;
        loadingMore = true;
        footerArrow.setVisibility(GONE);
        footerProgress.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        loadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Settling on the last row (the footer) loads the next page.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                // A new touch always starts from zero pull.
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling starts only at the top, with the header fully in view.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && header.getTop() >= 0 && (pullDistance > 0 || dy > 0)) {
                    // Pull distance grows at half the finger travel. The clamp at 0 means dragging
                    // back up ends the pull, after which the list scrolls normally again.
                    pullDistance = Math.max(0, pullDistance + dy / 2);
                    // Growing the header's top padding stretches the header row, which shows the
                    // pull.
                    header.setPadding(header.getPaddingLeft(), (int) pullDistance, header.getPaddingRight(), 0);
                    pullArrow.setVisibility(pullDistance > 0 ? VISIBLE : GONE);
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    if (pullDistance > 0) return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDistance > 0) {
                    // Decided before the reset below clears pullDistance.
                    boolean release = pullDistance >= pullThreshold;
                    pullDistance = 0;
                    header.setPadding(header.getPaddingLeft(), 0, header.getPaddingRight(), 0);
                    pullArrow.setVisibility(GONE);
                    if (release) refresh();
                    // Rewritten as CANCEL so ListView does not treat lifting the finger after a
                    // pull as a tap on a row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // Every event still reaches ListView, except the pull moves returned above.
        return super.onTouchEvent(ev);
    }
}
