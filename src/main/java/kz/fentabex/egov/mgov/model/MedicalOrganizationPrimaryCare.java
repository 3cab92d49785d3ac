/*
 * Serializable id and name pair referenced by MedicalProfile.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class MedicalOrganizationPrimaryCare implements Serializable {
    public long id;
    public String name;
}
