/*
 * Decides which request header names are skipped, comparing names without regard to case against a
 * fixed reserved list.
 */
package sdk.core.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HeaderFilter {
    /**
     * Headers the connection sets itself.
     */
    private static final List<String> RESERVED = Arrays.asList("content-length", "host", "connection", "transfer-encoding");

    /**
     * True for a header that must not be set on a request: no name, or one the connection sets
     * itself.
     */
    public static boolean isFiltered(String name) {
        // The name is trimmed and lowercased first, so " Host " becomes host and is filtered;
        // isEmpty runs first, so null never reaches trim.
        return isEmpty(name) || RESERVED.contains(name.trim().toLowerCase(Locale.US));
    }

    /**
     * True for null or blank text.
     */
    public static boolean isEmpty(String text) {
        // Whitespace-only text such as "  " counts as empty.
        return text == null || text.trim().length() == 0;
    }
}
