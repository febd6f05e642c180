/*
 * Subclass of ApiException, so a handler for ApiException also catches an expired session unless
 * this type is caught first.
 */
package core.error;

/**
 * The server answered that the session has expired: the user must sign in again.
 */
public class LoginExpiredException extends ApiException {
    public LoginExpiredException(String message, int code) {
        super(message, code);
    }
}
