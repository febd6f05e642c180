/*
 * Forwards sdk messages to logcat at warn or error priority, under the caller's tag.
 */
package sdk.core.log;

import android.util.Log;

/**
 * Logcat output of the sdk classes.
 */
public class Logger {
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
