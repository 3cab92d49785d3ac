/*
 * Package-private id and name pair referenced by MedicalMODictionary.
 */
package kz.fentabex.egov.mgov.model;

class MedicalOrganization {
    public long id;
    public String name;
}
