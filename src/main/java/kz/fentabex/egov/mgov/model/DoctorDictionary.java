/*
 * Wraps a doctor with a post id and Kazakh and Russian post names; getId and toString both read
 * doctor, which must be non-null.
 */
package kz.fentabex.egov.mgov.model;

public class DoctorDictionary {
    public long postId;
    public String postNameKZ;
    public String postNameRU;
    public DoctorInformationDictionary doctor;

    public String getId() {
        return String.valueOf(doctor.id);
    }


    @Override
    public String toString() {
        return doctor.toString();
    }
}
