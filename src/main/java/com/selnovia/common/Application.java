/*
 * Sets up the session, app directories, response settings and a countdown at startup, and on
 * session expiry clears the stored user, stops push and sends the user to the login screen. Push
 * payloads are parsed as JSON, and one carrying an id opens the loading screen when the app is not
 * in the foreground.
 */
package com.selnovia.common;

import app.MyApplication;
import app.timer.CountdownManager;
import core.util.ActivityUtil;
import app.util.FileUtil;
import app.util.PrefsUtil;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.selnovia.common.model.PushMessage;
import com.selnovia.common.model.UserInfo;
import com.selnovia.common.session.AppSession;
import com.selnovia.common.utils.PushManager;
import com.selnovia.wxhks.ui.LoadingActivity;
import com.selnovia.wxhks.ui.LoginActivity;

import http.ResponseConfig;

import org.json.JSONException;
import org.json.JSONObject;

import core.config.AppConfig;

public class Application extends MyApplication {
    void initHooks() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppSession.getInstance().init(this);
        initHooks();
        onAppReady();
        ResponseConfig.configure("resp", "des", "rc", "500", "0", "100", "1", "2");
        CountdownManager.getInstance().start(60);
    }

    @Override
    public void onAppReady() {
        super.onAppReady();
        FileUtil.initDirs(AppConfig.getInstance().getAppDir());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached, before onCreate, so
        // classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onSessionExpired() {
        super.onSessionExpired();
        // The stored user is cleared and saved back rather than removed, and only when the stored
        // value is a UserInfo.
        Object stored = loadData(UserInfo.class.getName());
        if ((stored instanceof UserInfo)) {
            UserInfo usr = (UserInfo) stored;
            usr.clear();
            saveData(UserInfo.class.getName(), usr);
        }
        PushManager.getInstance().stopPush(this.getApplicationContext());
        PrefsUtil.getInstance().removeKey("ACCOUNT");
        PrefsUtil.getInstance().removeKey("COURSE");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context; the
        // login screen is started before the other activities are finished.
        startActivity(new Intent(this.getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finishAllActivities();
    }

    @Override
    public void onSessionCleared() {

    }

    public void handlePushMessage(String notification) {
        // Foreground state is read before parsing; a malformed payload only prints its stack
        // trace, and one without an id does nothing.
        final boolean inForeground = ActivityUtil.isForeground(this);
        try {
            JSONObject json = new JSONObject(notification);
            if (json.has("id")) {
                String id = json.getString("id");
                PushMessage msg = new PushMessage();
                if (inForeground) {

                } else {
                    startActivity(new Intent(this, LoadingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
