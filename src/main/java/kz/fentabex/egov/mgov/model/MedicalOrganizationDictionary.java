/*
 * Dictionary entry with Russian and Kazakh names and a nested identifier whose extension and root
 * parts are exposed by getId and getRoot; toString shows nameRU.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class MedicalOrganizationDictionary {
    public String nameRU;
    public String nameKZ;

    public Id id;

    public String getId() {
        return id.extension;
    }

    public String getRoot() {
        return id.root;
    }

    private class Id implements Serializable {
        public String extension;
        public String root;
    }
    @Override
    public String toString()
    {
        return nameRU;
    }
}
