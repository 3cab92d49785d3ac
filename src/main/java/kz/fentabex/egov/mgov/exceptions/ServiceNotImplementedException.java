package kz.fentabex.egov.mgov.exceptions;

/**
 * Service is not implemented
 */
public class ServiceNotImplementedException extends Exception {
    private static final long serialVersionUID = -5769025057671939664L;

    /**
     * Constructor
     *
     * @param serviceId Service id
     */
    public ServiceNotImplementedException(String serviceId) {
        // A null serviceId is concatenated into the message as the text "null".
        super("This service " + serviceId + " is not yet referenced in the ServiceListManager");
    }
}
