/*
 * Signals a reply whose data arrived but could not be used.
 */
package core.error;

/**
 * The reply data could not be used.
 */
public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
