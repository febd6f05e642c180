/*
 * Carries the server's error text as the message, and getErrorMessage hands back that same text
 * for display.
 */
package core.error;

/**
 * The server answered with an error; the message is the server's text, shown to the user.
 */
public class ApiException extends Exception {

    public ApiException(String message, int code) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
