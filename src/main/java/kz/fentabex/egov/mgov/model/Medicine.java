/*
 * Serializable medicine item whose amount is kept as text but read back as a number or as a
 * formatted string.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class Medicine implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("amount")
    private String amount;

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int id;

    @Override
    public String toString() {
        return name;
    }

    public void setAmount (double price)
    {
        amount = Double.toString(price);
    }

    /**
     * A null or empty amount counts as 0; any other text is parsed with Double.parseDouble.
     */
    public double getAmount() {
        if(amount == null || amount.isEmpty()) {
            return 0;
        }

        return Double.parseDouble(amount);
    }

    public String getAmount(Context context) {
        // Fills the medicine_cost format with the raw amount text, or with the unavailable string
        // when amount is null.
        return String.format(context.getString(R.string.medicine_cost), (amount != null ? amount : context.getString(R.string.unavailable)));
    }
}
