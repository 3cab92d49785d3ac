/*
 * Medical worker entry holding name parts plus an identifier exposed through getId and getRoot.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class MedicalWorkerDictionary {
    public HcprofessionalId hcprofessionalId;
    public String firstName;
    public String lastName;
    public String patronymicName;

    public String getId() {
        return hcprofessionalId.extension;
    }

    public String getRoot() {
        return hcprofessionalId.root;
    }

    private class HcprofessionalId implements Serializable {
        public String extension;
        public String root;
    }

    @Override
    public String toString()
    {
       // Joins the last, first and patronymic names with single spaces, skipping null parts; for
       // example, only lastName and firstName set gives "Last First " with a trailing space.
       return (lastName == null ? "" : (lastName + " ")) + (firstName == null ? "" : (firstName + " ")) + (patronymicName == null ? "" : (patronymicName));
    }
}
