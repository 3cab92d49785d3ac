/*
 * Child record with an added adoption reason that Gson reads from the "adoptionReason" key and
 * that is serializable along with its parent fields.
 */
package kz.fentabex.egov.mgov.model.p208;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdoptionRecord extends ChildRecord implements Serializable{

    public AdoptionRecord() { }

    private static final long serialVersionUID = -2290123559825243767L;

    @SerializedName("adoptionReason")
    public AdoptionReason adoptionReason;
}
