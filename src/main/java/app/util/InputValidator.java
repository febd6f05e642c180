/*
 * Static checks of typed text. Each returns false for null instead of throwing.
 */
package app.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types.
 */
public class InputValidator {
    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isPhoneNumber(String text) {
        // matches() needs the whole text to fit, so a 12-digit string or one with spaces fails.
        return text != null && PHONE.matcher(text).matches();
    }

    /**
     * True when the text has min to max characters, both bounds included.
     */
    public static boolean isLengthInRange(String text, int min, int max) {
        // Length counts UTF-16 chars, so one emoji can count as two.
        return text != null && text.length() >= min && text.length() <= max;
    }
}
