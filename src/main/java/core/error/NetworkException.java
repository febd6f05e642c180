/*
 * Signals a request that was skipped for lack of network and never sent.
 */
package core.error;

/**
 * No network is available, so the request was not sent.
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
