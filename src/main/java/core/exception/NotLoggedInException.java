/*
 * Raised when an action needs a stored signed-in user and none exists.
 */
package core.exception;

/**
 * No signed-in user is stored.
 */
public class NotLoggedInException extends Exception {
    public NotLoggedInException(String message) {
        super(message);
    }
}
