/*
 * Singleton for the app's name, its directory name and the base URL. The session id and server URL
 * are written to preferences when an activity pauses and read back when one is created. That read
 * happens only when there is saved state and the session id in memory is empty, so a live session
 * is never overwritten.
 */
package core.config;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.MyApplication;
import app.util.PrefsUtil;

import com.selnovia.common.session.AppSession;

/**
 * Application-wide settings: the app's name and directory, and the base URL of the server.
 * It keeps the session across a process restart: the session is stored when an activity pauses
 * and read back when an activity is recreated from saved state.
 */
public class AppConfig {
    private static final String KEY_SID = "SESSION_SID";
    private static final String KEY_SERVER_URL = "SESSION_SERVER_URL";

    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    private AppConfig() {
    }

    /**
     * The application's label, as the launcher shows it.
     */
    public String getAppName() {
        Context context = MyApplication.getInstance();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Name of the app's own directory: the last part of the package name, e.g. "b" for "a.b".
     */
    public String getAppDir() {
        String pkg = MyApplication.getInstance().getPackageName();
        // With no dot, lastIndexOf gives -1 and the whole package name is returned.
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /**
     * The session's server URL, so student and teacher requests go to the same server.
     */
    public String getBaseUrl() {
        return AppSession.getInstance().getServerUrl();
    }

    /**
     * An activity recreated from saved state may run in a new process: the session is read back
     * if it was lost.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
        // A fresh start without saved state, or a session still in memory, keeps the current
        // values.
        if (savedInstanceState == null || !TextUtils.isEmpty(AppSession.getInstance().getSid()))
            return;
        // setSid turns a null read into an empty id.
        AppSession.getInstance().setSid(PrefsUtil.getInstance().getString(KEY_SID));
        // An empty stored URL makes setServerUrl fall back to the default address.
        AppSession.getInstance().setServerUrl(PrefsUtil.getInstance().getString(KEY_SERVER_URL));
    }

    /**
     * Stores the session, so that onActivityCreate can restore it.
     */
    public void onActivityPause() {
        // Written on every pause, empty values too, so a sign-out is also kept.
        PrefsUtil.getInstance().putString(KEY_SID, AppSession.getInstance().getSid());
        PrefsUtil.getInstance().putString(KEY_SERVER_URL, AppSession.getInstance().getServerUrl());
    }
}
