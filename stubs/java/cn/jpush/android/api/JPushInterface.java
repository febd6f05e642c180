// Stand-in for the push service client (JPushInterface); no Android artifact of it is served.
// Keeps its state in the app's preferences and reaches no server.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Push client: registration, stop/resume, alias and tags, kept in the app's preferences.
 */
public class JPushInterface {

    /** Broadcast that hands the app its registration id. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** Broadcast that carries a custom message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** The registration id in an {@link #ACTION_REGISTRATION_ID} broadcast. */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    /** The message's JSON extras. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "push_client";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    private static boolean debugMode;

    /** Result of a {@link #setAlias} or {@link #setTags} call; code 0 is success. */
    public interface TagAliasCallback {
        void gotResult(int code, String alias, Set<String> tags);
    }

    /** Turns the client's log on or off. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers the app and, unless push is stopped, hands it its registration id. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        // The id is made on the device from a random UUID in this stub, while the real client gets
        // it from the push server when it registers.
        if (id == null) {
            // one id per installation, kept across inits
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        log("init, registration id " + id);
        if (!isPushStopped(context))
            sendRegistrationId(context, id);
    }

    /** Replaces the tags of this device; a null set clears them. */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        // The callback is never called in this stub, unlike the real client, which reports each
        // result through gotResult.
        Set<String> kept = tags == null ? new HashSet<String>() : new HashSet<String>(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, kept).apply();
        log("tags " + kept);
    }

    /** Sets the alias of this device; an empty alias clears it. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // As in setTags, the callback is never called here, while the real client reports the
        // result through it.
        SharedPreferences.Editor editor = prefs(context).edit();
        if (TextUtils.isEmpty(alias))
            editor.remove(KEY_ALIAS);
        else
            editor.putString(KEY_ALIAS, alias);
        editor.apply();
        log("alias " + alias);
    }

    /** True after {@link #stopPush} until {@link #resumePush}. */
    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** Stops delivery to this device. */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
        log("stopped");
    }

    /** Resumes delivery and, when registered, hands the app its registration id again. */
    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        log("resumed");
        String id = prefs(context).getString(KEY_REGISTRATION_ID, null);
        if (id != null)
            sendRegistrationId(context, id);
    }

    private static void sendRegistrationId(Context context, String id) {
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debugMode)
            Log.d(TAG, message);
    }
}
