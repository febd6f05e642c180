/*
 * Handles uncaught exceptions by building a text report of the thread name, a fixed header line
 * and the localized message, followed by the stack trace of the throwable and of each cause. The
 * report is logged as fatal. The handler then schedules a relaunch of the app's launch activity
 * through AlarmManager and kills its own process.
 */
package app.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import core.util.log.AppLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // With a null throwable it returns at once, so nothing is logged and no restart is
        // scheduled.
        if (null == e) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        String msg = t.getName() + "\n" + "-----------异常信息----------" + "\n" + e.getLocalizedMessage();
        stringBuffer.append(msg + "\n");
        this.appendStackTrace(e, stringBuffer);
        AppLogger.getInstance().logFatal(stringBuffer.toString());
        restartApp();
    }

    /**
     * Appends a "Caused by" line and one tab-indented frame line per stack element for the given
     * throwable, then recurses into getCause until it is null. For an exception A caused by B, the
     * output is A's section followed by B's section.
     */
    void appendStackTrace(Throwable e, StringBuffer stringBuffer) {
        StackTraceElement[] elements = e.getStackTrace();

        stringBuffer.append("\nCaused by " + e.getLocalizedMessage());

        for (StackTraceElement element : elements)
            stringBuffer.append("\tat " + element.toString() + "\n");

        //recurse, if we have more...
        if (e.getCause() != null)
            appendStackTrace(e.getCause(), stringBuffer);
    }

    void restartApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // schedule the relaunch, then kill the current process
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, not by this process, so the relaunch still fires after
        // killProcess ends the process on the next line.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
