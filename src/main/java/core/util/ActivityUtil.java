/*
 * Answers whether the app is in front by scanning the running processes for the one named after
 * the package.
 */
package core.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtil {
    /**
     * True when the app's own process is the one the user sees (foreground importance).
     */
    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list counts as not being in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly as the package matches, so a secondary process with its
            // own name is never the one checked; the first match decides the result.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
