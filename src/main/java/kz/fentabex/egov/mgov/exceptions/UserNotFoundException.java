package kz.fentabex.egov.mgov.exceptions;

/**
 * Server did not find user by token
 */
public class UserNotFoundException extends Exception {
    private static final long serialVersionUID = -898370189036763862L;
    private final String mMessage;

    /**
     * Constructor
     *
     * @param message Message error
     */
    public UserNotFoundException(String message) {
        // super() leaves the inherited message null; the override below returns mMessage, and
        // toString() shows it too.
        super();
        mMessage = message;
    }

    /**
     * Get message error
     *
     * @return Message error
     */
    @Override
    public String getMessage() {
        return mMessage;
    }
}
