/*
 * Wraps one SharedPreferences file behind a singleton and stores values by their runtime type.
 * openPrefs() must be called before any other method, since every read and write goes through the
 * prefs field it sets. A later openPrefs() switches all callers to the new file. putValue and
 * getValue pick the matching typed call, and other objects travel as strings through
 * SerializeUtil.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;

public class PrefsUtil {
    private volatile static PrefsUtil instance = new PrefsUtil();

    private PrefsUtil() {

    }

    public static PrefsUtil getInstance() {
        if (instance == null) {
            synchronized (PrefsUtil.class) {
                if (instance == null) {
                    instance = new PrefsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Shared by all users of the singleton and null until openPrefs() runs, so earlier calls throw
     * NullPointerException.
     */
    SharedPreferences prefs;

    public SharedPreferences openPrefs(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Each put commits synchronously. A type not listed, such as Double, is serialized to a
     * string, so read it back through getValue with a default of that same kind.
     */
    public void putValue(String key, Object value) throws IOException {
        if (value instanceof Boolean) {
            prefs.edit().putBoolean(key, (boolean) value).commit();
        } else if (value instanceof String) {
            prefs.edit().putString(key, (String) value).commit();
        } else if (value instanceof Integer) {
            prefs.edit().putInt(key, (int) value).commit();
        } else if (value instanceof Float) {
            prefs.edit().putFloat(key, (float) value).commit();
        } else if (value instanceof Long) {
            prefs.edit().putLong(key,(long)value).commit();
        } else
            prefs.edit().putString(key, SerializeUtil.serialize(value)).commit();

    }

    /**
     * 使用默认值，决定返回类型
     * */
    public Object getValue(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof String) {
            return getString(key);
        } else {
            // 返回Object类型
            String value = getString(key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            } else
                return SerializeUtil.deserialize(value);
        }
    }

    /**
     * The typed getters below fall back to 0, 0.0f, "" or false when the key is absent.
     */
    public long getLong(String key) {
        return prefs.getLong(key,0);
    }

    public boolean removeKey(String key) {
        return prefs.edit().remove(key).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public float getFloat(String key) {
        return prefs.getFloat(key, 0.0f);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }


    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
