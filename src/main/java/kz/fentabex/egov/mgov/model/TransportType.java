package kz.fentabex.egov.mgov.model;

/**
 * Linear dictionary TRANSPORT_TYPES entry with a numeric id.
 */
public class TransportType extends Dictionary {

    public int getId() {
        return Integer.parseInt(id);
    }
}
