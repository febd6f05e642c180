/*
 * Keeps a static instance of the application and a map of live activities keyed by class name,
 * which activities fill in onCreate and empty in onDestroy. The map lets it finish every tracked
 * activity before killing the process, and lets it show a confirm dialog on the tracked activity
 * whose class is on top of the foreground task, as showSessionTimeout does. It also wraps
 * PrefsUtil for key-value storage, with saves and loads serialised on the instance.
 */
package app;

import app.util.ConfirmDialog;
import app.util.PrefsUtil;
import core.util.log.AppLogger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.cj.R;

import app.Activity.TrackedActivity;

public abstract class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    protected static MyApplication instance;
    AppCache cache;
    /**
     * Holds one entry per class name: if A1 and then A2 of class A register, only A2 is kept, so
     * finishAllActivities finishes A2 alone.
     */
    HashMap<String, TrackedActivity> activities = new HashMap<>();

    public MyApplication() {
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (cache == null)
            cache = new AppCache(this);
    }

    public void saveData(String property, Object data) {
        synchronized (this) {
            try {
                PrefsUtil.getInstance().putValue(property, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Object loadData(final String property) {
        synchronized (this) {
            try {
                // Any exception is logged and yields null.
                return PrefsUtil.getInstance().getValue(property, new Object());
            } catch (Exception e) {
                AppLogger.getInstance().error(e);
                return null;
            }
        }
    }

    public boolean removeData(String key) {
        return PrefsUtil.getInstance().removeKey(key);
    }

    public void onAppReady() {
    }

    public void registerActivity(TrackedActivity activity) {
        activities.put(activity.getClass().getName(), activity);
    }

    public void unregisterActivity(TrackedActivity base) {
        // Only this instance's own entry goes; a newer instance of the class stays tracked.
        if (activities.get(base.getClass().getName()) == base) {
            activities.remove(base.getClass().getName());
        }
    }

    public void killApp() {
        // new Handler() binds to the calling thread's Looper, so killApp needs a thread that has
        // one, such as the main thread; the runnable runs only after the caller has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAllActivities();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 100);
    }

    /**
     * Every entry is cast to Activity, so a registered TrackedActivity that is not an Activity
     * makes the cast throw.
     */
    public void finishAllActivities() {
        Set<String> keys = activities.keySet();
        Iterator<String> keysIterator = keys.iterator();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            TrackedActivity activity = activities.get(key);
            ((Activity) activity).finish();
        }
    }

    public void onSessionExpired() {

    }

    public void onSessionCleared() {

    }

    public void showSessionTimeout() {
        // The dialog cannot be cancelled; only a confirm runs onSessionExpired and then
        // onSessionCleared, which are empty here for subclasses.
        showDialog(getString(R.string.sessino_timeout), getString(R.string.dialog_default_title),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(boolean isConfirmed) {
                        if (isConfirmed) {
                            onSessionExpired();
                            onSessionCleared();
                        }
                    }
                }, false);
    }

    public void showDialog(String message, String title, ConfirmDialog.ConfirmListener listener, boolean cancelable) {
        Activity ac = null;
        String name = getTopActivityName();
        // The top activity's class name is matched against the registerActivity keys; when that
        // activity is not tracked, nothing is shown.
        if (activities.containsKey(name)) {
            ac = (Activity) activities.get(name);
        }
        if (ac == null) {
            return;
        }
        ConfirmDialog.getInstance().showConfirmMessage(
                title, message, ac, listener, cancelable);
    }

    public String getTopActivityName() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks != null && runningTasks.size() > 0) {
            ComponentName cpn = runningTasks.get(0).topActivity;
            return cpn.getClassName();
        }
        return "";
    }
}
