/*
 * Lazily created singleton that holds the system NotificationManager, taken from the application
 * instance, and cancels notifications by tag.
 */
package app.notify;

import android.app.NotificationManager;
import android.content.Context;

import app.MyApplication;

public class NotificationHelper {
    NotificationManager notificationManager;

    static NotificationHelper instance;

    private NotificationHelper() {
        notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void cancelNotification(String tag) {
        try {
            // Only the notification posted with this tag and id 0 is cancelled. Any exception is
            // swallowed, so a failed cancel is silent.
            notificationManager.cancel(tag, 0);
        } catch (Exception e) {
            // ignore
        }
    }
}
