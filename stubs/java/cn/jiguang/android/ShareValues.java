// Stand-in for the push SDK's key/value holder (ShareValues) that AppSettings fills and reads.
package cn.jiguang.android;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Ordered set of key/value pairs handed to a preference store in one call.
 */
public class ShareValues {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** Puts a value of any kind (String, Long, Integer, Boolean...). */
    public ShareValues m(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /** Puts a string; null is kept as "". */
    public ShareValues g(String key, String value) {
        values.put(key, value == null ? "" : value);
        return this;
    }

    /** The keys, in the order they were put. */
    public Set<String> keys() {
        return values.keySet();
    }

    /** The value put for the key, or null. */
    public Object get(String key) {
        return values.get(key);
    }
}
