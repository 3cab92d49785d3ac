/*
 * Serializable wrapper around a list of penalties that Gson maps from the "penalties" key.
 */
package kz.fentabex.egov.mgov.model.p2101;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Penalties implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Stores the given list reference as it is, so a null argument leaves penalties null.
     */
    public Penalties(ArrayList<Penalty> penalties) {
        super();
        this.penalties = penalties;
    }

    @SerializedName("penalties")
    public ArrayList<Penalty> penalties;
}
