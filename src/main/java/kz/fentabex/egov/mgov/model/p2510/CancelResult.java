/*
 * Holds the single isOtmena flag of a cancellation result.
 */
package kz.fentabex.egov.mgov.model.p2510;

import java.io.Serializable;

public class CancelResult implements Serializable {
    private static final long serialVersionUID = 4631980003595751687L;

    private boolean isOtmena;

    public boolean isOtmena() {
        return isOtmena;
    }

    public void setOtmena(boolean isOtmena) {
        this.isOtmena = isOtmena;
    }
}
