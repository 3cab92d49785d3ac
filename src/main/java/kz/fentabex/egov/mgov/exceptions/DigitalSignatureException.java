/*
 * Checked exception for digital signature failures; it always carries a cause and optionally a
 * detail message.
 */
package kz.fentabex.egov.mgov.exceptions;

public class DigitalSignatureException extends Exception {
    private static final long serialVersionUID = 4989442432668693542L;

    public DigitalSignatureException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DigitalSignatureException(Throwable throwable) {
        super(throwable);
    }
}
