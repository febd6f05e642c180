/*
 * Adds outcome messages on top of RefreshListView's header. It sets the inherited refreshing flag
 * directly and reuses showHeader, so an ended refresh leaves the header showing either a message
 * or nothing.
 */
package widget.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RefreshListView whose header also reports the outcome: the empty message when a load leaves
 * no rows, or the error's message when it fails.
 */
public class PullListView extends RefreshListView {

    private String emptyMessage;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * State 1 loads (spinner, then the listener's onRefresh); 2 shows the empty message.
     * A non-null message becomes the empty message.
     */
    public void startRefresh(int state, String message) {
        if (message != null) {
            emptyMessage = message;
        }
        if (state == 1) {
            refresh();
        } else {
            // Every state other than 1, not only 2, lands here. It clears the flag without calling
            // the listener, so later pulls and load-more are not blocked.
            refreshing = false;
            showHeader(emptyMessage, false);
        }
    }

    /**
     * Ends a refresh: on success the header collapses, or shows the empty message when there
     * are no rows; on failure it shows the error's message.
     */
    public void stopRefresh(boolean success, Throwable error) {
        refreshing = false;
        if (!success && error != null) {
            // Falls back to toString when the error has no message, so the header shows the
            // exception class name rather than going blank.
            showHeader(error.getMessage() != null ? error.getMessage() : error.toString(), false);
        } else {
            // Success with rows collapses the header. Failure with a null error also takes this
            // branch. If no empty message was ever given, the value is null and the header
            // collapses even with no rows.
            showHeader(getDataCount() == 0 ? emptyMessage : null, false);
        }
    }
}
