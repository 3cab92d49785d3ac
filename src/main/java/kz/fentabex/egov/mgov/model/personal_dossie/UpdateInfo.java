/*
 * Holds a status string and a last update time as a long.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    public String status;
    public long lastUpdateDate;
}
