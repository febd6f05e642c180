/*
 * Subtype of DataException, so catching DataException also covers replies that could not be
 * parsed.
 */
package core.error;

/**
 * The reply could not be parsed.
 */
public class ParseException extends DataException {
    public ParseException(String message) {
        super(message);
    }
}
