/*
 * Maps typed get and put calls onto SharedPreferences files, choosing the typed getter or setter
 * from a value's runtime class. Because get and put share that rule, a key must be read with a
 * default of the type it was written with. getAll and putAll apply the same rules key by key over
 * a ShareValues.
 */
package sdk.core.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.SerializeUtil;

import cn.jiguang.android.ShareValues;

import java.io.IOException;

/**
 * Values kept in SharedPreferences. The int argument of every call picks the store: each number
 * is its own preferences file, named after the store's name and the number.
 * Long, Integer, Float, Boolean and String values are kept as such; other values as
 * SerializeUtil text.
 */
public class PreferenceStore {
    private final String name;
    private Context context;

    public PreferenceStore(Context context, String name) {
        this.name = name;
        init(context);
    }

    /**
     * Registers a store for use: opens its two files (stores 2 and 3) so the first read finds them
     * ready.
     */
    public static void register(PreferenceStore store) {
        store.prefs(2);
        store.prefs(3);
    }

    /**
     * Opens the files through this context (its application context when it has one).
     */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        // Keeping the application context keeps the store from holding an activity alive.
        this.context = app != null ? app : context;
    }

    private SharedPreferences prefs(int store) {
        // The file name is the store's name with the number appended, so name user and store 2
        // open user2.
        return context.getSharedPreferences(name + store, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or defaultValue when the key is not stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue, int store) {
        SharedPreferences prefs = prefs(store);
        // Checking contains first means a stored key never falls back to the default, and a
        // missing key returns the default unchanged, even when it is null.
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        Object value;
        // The default's runtime class picks the getter, so get("count", 0, 2) reads with getInt; a
        // key written as a Long and read with an Integer default makes SharedPreferences throw
        // ClassCastException.
        if (defaultValue instanceof Long) {
            value = prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            value = prefs.getString(key, (String) defaultValue);
        } else {
            // Any other default, null included, reads the string and deserializes it, so a Double
            // stored by put comes back through this branch.
            value = SerializeUtil.deserialize(prefs.getString(key, ""));
        }
        return (T) value;
    }

    /**
     * Fills each key of values with its stored value; keys not stored keep the value given.
     */
    public ShareValues getAll(ShareValues values, int store) {
        for (String key : values.keys()) {
            // Each key's current value is passed as the default, so its type chooses the getter.
            values.m(key, get(key, values.get(key), store));
        }
        return values;
    }

    /**
     * Stores the value (null removes the key); false when it was not written.
     */
    public <T> boolean put(String key, T value, int store) {
        SharedPreferences.Editor editor = prefs(store).edit();
        // A failed serialization returns false before commit, leaving the file unchanged; commit
        // writes synchronously and returns its own success.
        return write(editor, key, value) && editor.commit();
    }

    /**
     * Stores every key of values in one commit.
     */
    public boolean putAll(ShareValues values, int store) {
        SharedPreferences.Editor editor = prefs(store).edit();
        for (String key : values.keys()) {
            if (!write(editor, key, values.get(key))) {
                // Returning before commit drops every pending edit, so one value that cannot be
                // serialized stores none of the set.
                return false;
            }
        }
        return editor.commit();
    }

    private static boolean write(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            // Values outside the five native types are stored as serialized text and read back
            // only through get's fallback branch.
            try {
                editor.putString(key, SerializeUtil.serialize(value));
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }
}
