/*
 * Stores login, account, platform and preference values in a single PreferenceStore instance and
 * exposes them as static getters and setters, each keyed by a fixed slot in the key table built in
 * the static block. setup must run before any other method, because every accessor dereferences
 * the static instance. The login methods batch several values into one ShareValues and write them
 * with a single putAll call. They then pass the stored registration id to HttpRequest; reset
 * clears the login fields and passes null instead.
 */
package app.storage;

import android.content.Context;

import app.net.HttpRequest;

import sdk.core.app.model.PlatformType;

import sdk.core.util.HeaderFilter;

import sdk.core.util.prefs.PreferenceStore;

import cn.jiguang.android.ShareValues;

import java.io.Serializable;

public final class AppSettings extends PreferenceStore {

    /**
     * Key strings indexed by position, and each setting keeps the same slot across all methods;
     * for example, index 3 holds the login start time and index 4 the device name.
     */
    private static final String[] keys;

    /**
     * Assigned only by setup and null until then, so any earlier call throws NullPointerException.
     */
    private static AppSettings instance;

    static {
        // each entry is XOR-masked with a repeating five-value key
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[13];
        // Each character is XORed with a mask chosen by its position modulo 5, so position 7 uses
        // 72 and position 10 starts the cycle again at 121.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        keys = decoded;
    }

    private AppSettings(Context context) {
        // keys[11] names the underlying preference store.
        super(context, keys[11]);
    }

    public static ShareValues fetchValues(ShareValues values) {
        return instance.getAll(values, 2);
    }

    public static <T extends Serializable> T getObject(String key, T defaultValue) {
        return instance.get(key, defaultValue, 2);
    }

    /**
     * The stored key is keys[12] followed by the scope, so each scope gets its own entry; an
     * absent entry reads as an empty string.
     */
    public static String getScopedValue(String scope) {
        return instance.get((new StringBuilder()).append(keys[12]).append(scope).toString(), "", 2);
    }

    public static long getStartTime() {
        return instance.get(keys[3], 0L, 3).longValue();
    }

    public static String getTag() {
        return instance.get(keys[2], "", 3);
    }

    public static void initialize(Context context) {
        instance.init(context);
    }

    public static <T extends Serializable> void putObject(String key, T value) {
        instance.put(key, value, 2);
    }

    /**
     * Clears the start time to 0 and blanks the device name, nickname and tag in one batch, so
     * isActive returns false afterwards; the registration id stored under keys[0] is not touched.
     */
    public static void reset() {
        ShareValues values = new ShareValues();
        values.m(keys[3], 0L);
        values.g(keys[4], "");
        values.g(keys[1], "");
        values.g(keys[2], "");
        instance.putAll(values, 3);
        HttpRequest.setRegistrationId(null);
    }

    public static void saveAll(String nickname, String tag, String registrationId, String account, String platform) {
        ShareValues values = new ShareValues();
        values.m(keys[1], nickname);
        values.m(keys[2], tag);
        values.m(keys[0], registrationId);
        values.m(keys[9], account);
        values.m(keys[10], platform);
        instance.putAll(values, 3);
    }

    public static void saveFullLogin(long startTime, String deviceName, String nickname, String tag) {
        ShareValues values = new ShareValues();
        values.m(keys[3], startTime);
        values.g(keys[4], deviceName);
        values.g(keys[1], nickname);
        // An empty tag is skipped so it does not overwrite a tag that is already stored.
        if(!HeaderFilter.isEmpty(tag))
            values.g(keys[2], tag);
        instance.putAll(values, 3);
        // Read back after the batch write, so HttpRequest receives whatever id is stored under
        // keys[0], which this method does not change.
        HttpRequest.setRegistrationId(getRegistrationId());
    }

    public static void setup(Context context) {
        // Each call replaces the instance and registers the new one with PreferenceStore.
        instance = new AppSettings(context);
        PreferenceStore.register(instance);
    }

    public static String getAccount() {
        return instance.get(keys[9], "", 2);
    }

    public static String getDeviceName() {
        return instance.get(keys[4], "", 3);
    }

    public static String getNickname() {
        return instance.get(keys[1], "", 3);
    }

    public static String getRegistrationId() {
        return instance.get(keys[0], "", 3);
    }

    public static int getRetryCount() {
        return instance.get(keys[6], 0, 3).intValue();
    }

    /**
     * Requires a start time above the default of 0 and a nickname that HeaderFilter.isEmpty does
     * not reject; after reset both checks fail.
     */
    public static boolean isActive() {
        long startTime = getStartTime();
        String nickname = getNickname();
        return startTime > 0L && !HeaderFilter.isEmpty(nickname);
    }

    public static boolean isPrivacyAccepted() {
        // An absent entry counts as accepted, since the default is true.
        return instance.get(keys[5], true, 2).booleanValue();
    }

    public static void saveLogin(long startTime, String deviceName) {
        ShareValues values = new ShareValues();
        values.m(keys[3], startTime);
        values.g(keys[4], deviceName);
        instance.putAll(values, 3);
        HttpRequest.setRegistrationId(getRegistrationId());
    }

    public static void saveValues(ShareValues values) {
        instance.putAll(values, 2);
    }

    public static void setAccount(String account) {
        instance.put(keys[9], account, 2);
    }

    public static void setPrivacyAccepted(boolean accepted) {
        instance.put(keys[5], accepted, 2);
    }

    public static void setRegistrationId(String registrationId) {
        instance.put(keys[0], registrationId, 3);
    }

    public static void setRetryCount(int count) {
        instance.put(keys[6], count, 3);
    }

    public static void setScopedValue(String scope, String value) {
        instance.put((new StringBuilder()).append(keys[12]).append(scope).toString(), value, 2);
    }

    public static boolean setTag(String tag) {
        return instance.put(keys[2], tag, 3);
    }

    /**
     * -1 means no update time has been saved.
     */
    public static long getLastUpdate() {
        return instance.get(keys[7], -1L, 2).longValue();
    }

    public static void setLastUpdate(long time) {
        instance.put(keys[7], time, 2);
    }

    public static void setRecordingEnabled(boolean enabled) {
        instance.put(keys[8], enabled, 3);
    }

    public static boolean isRecordingEnabled() {
        return instance.get(keys[8], false, 3).booleanValue();
    }

    public static PlatformType getPlatform() {
        // A missing entry falls back to the name of DEFAULT; a stored string that is not a
        // constant name makes valueOf throw IllegalArgumentException.
        return PlatformType.valueOf(instance.get(keys[10], PlatformType.DEFAULT.name(), 2));
    }

    public static void setPlatform(PlatformType platform) {
        instance.put(keys[10], platform.name(), 2);
    }

}
