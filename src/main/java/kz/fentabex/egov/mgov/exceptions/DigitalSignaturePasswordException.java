/*
 * Checked exception for digital signature password failures; it always wraps a cause and may add a
 * detail message.
 */
package kz.fentabex.egov.mgov.exceptions;

public class DigitalSignaturePasswordException extends Exception {
    private static final long serialVersionUID = 6665014159920555314L;

    public DigitalSignaturePasswordException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DigitalSignaturePasswordException(Throwable throwable) {
        super(throwable);
    }
}
