/*
 * Signals a failure before anything is sent, raised while building or encrypting a request.
 */
package core.error;

/**
 * A request could not be built or sent locally (encoding, encryption); shown as a local error.
 */
public class LocalizedException extends Exception {
    public LocalizedException(String message) {
        super(message);
    }
}
