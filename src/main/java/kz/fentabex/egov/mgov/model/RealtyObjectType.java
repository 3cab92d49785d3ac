package kz.fentabex.egov.mgov.model;

/**
 * Linear dictionary REALTY_OBJECT_TYPE entry with a numeric id.
 */
public class RealtyObjectType extends Dictionary {

    public int getId() {
        return Integer.parseInt(id);
    }
}
