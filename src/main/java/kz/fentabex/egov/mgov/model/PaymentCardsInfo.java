/*
 * Gson-mapped payment card entry: card and user ids as longs, a status string, and the masked pan
 * as received.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentCardsInfo implements Serializable {

    @SerializedName("cardId")
    public long cardId;

    @SerializedName("userId")
    public long userId;

    @SerializedName("status")
    public String status;

    @SerializedName("panMasked")
    public String panMasked;
}
