package core.error;

/**
 * The server answered with an error; the message is the server's text, shown to the user.
 */
public class ApiException extends Exception {
    /**
     * Kind of the error reply.
     */
    public final int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
