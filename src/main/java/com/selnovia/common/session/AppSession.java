/*
 * Process-wide singleton with the values sent on every request. init must run before anything
 * reads it; until then all strings are empty and the sizes are 0. init opens the preferences, sets
 * both the default and current server URL, and reads the version, user agent, device id and screen
 * size. Only the session id and server URL change afterwards, through their setters, and AppConfig
 * writes them to preferences and reads them back.
 */
package com.selnovia.common.session;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.util.PrefsUtil;

import com.selnovia.common.R;

import java.util.UUID;

/**
 * Values every request sends: the session id, the server address and what the client is
 * (system, channel, version, user agent, device id, screen size).
 */
public class AppSession {
    /**
     * Code the server knows an Android client by ("c_s").
     */
    private static final int CLIENT_SYSTEM_ANDROID = 1;
    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    private static AppSession instance;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null)
            instance = new AppSession();
        return instance;
    }

    private String sid = "";
    /**
     * The setting R.string.server_url; the server URL falls back to it when set empty.
     */
    private String defaultServerUrl = "";
    private String serverUrl = "";
    /**
     * This build names no distribution channel: requests send it empty.
     */
    private String channelId = "";
    private String clientVersion = "";
    private String userAgent = "";
    private String imei = "";
    private int width;
    private int height;
    private boolean debugMode;

    private AppSession() {
    }

    /**
     * Opens PrefsUtil's file and reads what the client is. Called first in Application.onCreate.
     */
    public void init(Context context) {
        // Opened first, because the device-id fallback below reads and writes preferences.
        PrefsUtil.getInstance().openPrefs(context, context.getPackageName());
        defaultServerUrl = context.getString(R.string.server_url);
        // The current URL starts at the default until a school's address is set.
        serverUrl = defaultServerUrl;
        ApplicationInfo appInfo = context.getApplicationInfo();
        // Tests the manifest's debuggable bit in the flags mask.
        debugMode = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            // Lookup of the app's own package. On failure the version stays as it was and is made
            // empty below.
            clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName is null when the manifest names no version.
        if (clientVersion == null)
            clientVersion = "";
        // Produces text like "Android 9; Maker Model" from the build's release, manufacturer and
        // model.
        userAgent = "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
        // The device id is the Android id; without one a random id is made once and kept.
        imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(imei)) {
            imei = PrefsUtil.getInstance().getString(KEY_DEVICE_ID);
            if (TextUtils.isEmpty(imei)) {
                // Dropping the dashes leaves 32 hex characters. Storing the id keeps it the same
                // across restarts while the app's data lives.
                imei = UUID.randomUUID().toString().replace("-", "");
                PrefsUtil.getInstance().putString(KEY_DEVICE_ID, imei);
            }
        }
        // Pixel size at init time. It is not updated later, so it keeps the orientation the app
        // started in.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public String getSid() {
        return sid;
    }

    /**
     * The session id from the login reply; null is kept as empty.
     */
    public void setSid(String sid) {
        // Also accepts null.
        this.sid = sid == null ? "" : sid;
    }

    /**
     * Server address that request paths are appended to, ending in "/".
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * An empty address puts the setting's address back.
     */
    public void setServerUrl(String serverUrl) {
        // Example: setServerUrl("") or setServerUrl(null) restores defaultServerUrl.
        this.serverUrl = TextUtils.isEmpty(serverUrl) ? defaultServerUrl : serverUrl;
    }

    /**
     * The protocol pages are read before any school is chosen, so they come from the setting's
     * address, whatever server the user picks.
     */
    public String getProtocolBaseUrl() {
        return defaultServerUrl;
    }

    public int getClientSystem() {
        // Always 1, whatever the device.
        return CLIENT_SYSTEM_ANDROID;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * The version name of the installed package.
     */
    public String getClientVersion() {
        return clientVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getImei() {
        return imei;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * True for a debuggable build.
     */
    public boolean isDebugMode() {
        return debugMode;
    }
}
