/*
 * Dictionary entry with Russian and Kazakh names, shown and identified through its linked
 * MedicalOrganization.
 */
package kz.fentabex.egov.mgov.model;

public class MedicalMODictionary {
    public long id;
    public String nameRu;
    public String shortNameRu;

    public String nameKz;
    public String shortNameKz;

    public MedicalOrganization medOrgHealthPrimaryCare;

    @Override
    public String toString() {
        return medOrgHealthPrimaryCare.name;
    }

    /**
     * Returns "0" when no organization is linked; otherwise returns the organization id as a
     * decimal string.
     */
    public String getId() {
        if(medOrgHealthPrimaryCare == null) {
            return "0";
        }

        return String.valueOf(medOrgHealthPrimaryCare.id);
    }
}
