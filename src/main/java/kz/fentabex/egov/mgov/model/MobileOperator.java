package kz.fentabex.egov.mgov.model;

/**
 * Linear dictionary MOBILE_OPERATOR entry with a numeric id.
 */
public class MobileOperator extends Dictionary {

    public int getId() {
        return Integer.parseInt(id);
    }
}
