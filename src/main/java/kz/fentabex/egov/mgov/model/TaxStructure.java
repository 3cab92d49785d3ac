/*
 * A tree node with plain public fields. toString picks the display name by the device's default
 * language.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Node of the TAX_STRUCTURES tree; code is the tax authority code (kno).
 */
public class TaxStructure implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String code;
    public String nameKz;
    public String nameRu;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getNameRu() {
        return nameRu;
    }

    @Override
    public String toString() {
        // Any language other than Russian, English included, gets the Kazakh name.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("RU") ? nameRu : nameKz;
    }
}
