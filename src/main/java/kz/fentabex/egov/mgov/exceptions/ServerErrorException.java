package kz.fentabex.egov.mgov.exceptions;

public class ServerErrorException extends Exception {
    private static final long serialVersionUID = 274310458592703795L;
    private final String mMessage;

    /**
     * Constructor
     *
     * @param message Message error
     */
    public ServerErrorException(String message) {
        // super() stores no message; getMessage() returns mMessage instead, so toString() still
        // shows it.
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
