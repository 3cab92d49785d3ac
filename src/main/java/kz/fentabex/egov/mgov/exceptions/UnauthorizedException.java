package kz.fentabex.egov.mgov.exceptions;

/**
 * Server failed authorize user by token
 */
public class UnauthorizedException extends Exception {
    private static final long serialVersionUID = -2908235682379646102L;
    private final String mMessage;

    /**
     * Constructor
     *
     * @param message Message error
     */
    public UnauthorizedException(String message) {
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
