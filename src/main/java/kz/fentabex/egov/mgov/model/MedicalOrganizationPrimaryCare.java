package kz.fentabex.egov.mgov.model;

/**
 * Primary-care organization id and name, referenced from MedicalProfile.
 */
public class MedicalOrganizationPrimaryCare {
    public long id;
    public String name;
}
