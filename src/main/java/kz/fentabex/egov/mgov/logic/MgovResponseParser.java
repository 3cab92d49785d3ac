package kz.fentabex.egov.mgov.logic;

import org.json.JSONException;

/**
 * Interface for custom user parser implementation
 */

public interface MgovResponseParser<T> {

    /**
     * Receives the whole body. Throwing JSONException makes MgovRequest fall back to its
     * Type-based Gson parse.
     */
    T parse(String response) throws JSONException;

}
