/*
 * Serializable OTP reply carrying a request number and the related transaction.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class OTPResponse implements Serializable {

    private static final long serialVersionUID = 1L;


    public String requestNumber;
    public Transaction transaction;


}
