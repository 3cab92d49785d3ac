package kz.fentabex.egov.mgov.model;

/**
 * Item of the real-estate address tree (rn/dictionary/address) with a numeric id.
 */
public class AddressDictionary extends Dictionary {

    public long getId() {
        return Long.parseLong(id);
    }
}
