/*
 * Checked exception that carries a CitizenError. Callers read it back with getCitizenError; the
 * superclass message and cause stay unset.
 */
package kz.fentabex.egov.mgov.exceptions;

import kz.fentabex.egov.mgov.model.CitizenError;

public class FirstRegistrationException extends Exception {
    private static final long serialVersionUID = 4989442432668693542L;
    private CitizenError mCitizenError;

    public FirstRegistrationException(CitizenError citizenError) {
        mCitizenError = citizenError;
    }

    public CitizenError getCitizenError() {
        return mCitizenError;
    }
}
