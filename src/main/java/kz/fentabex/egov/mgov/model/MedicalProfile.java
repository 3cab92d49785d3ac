/*
 * Serializable profile with Russian and Kazakh full and short names and a linked primary-care
 * organization.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class MedicalProfile implements Serializable {
    public int id;
    public String nameRU;
    public String shortNameRU;

    public String nameKZ;
    public String shortNameKZ;

    public MedicalOrganizationPrimaryCare medOrgHealthPrimaryCare;
}
