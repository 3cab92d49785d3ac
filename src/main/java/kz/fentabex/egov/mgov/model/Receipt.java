package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

/**
 * One payable item holding the server's debt and the amount the user chose to pay. The amount is
 * kept apart from the annotated fields and is set through the two setAmount overloads.
 */
public class Receipt implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    public String code;

    @SerializedName("codeNameRu")
    public String codeNameRu;

    @SerializedName("codeNameKz")
    public String codeNameKz;

    @SerializedName("debt")
    public double debt;

    @SerializedName("invoiceId")
    public String invoiceId;

    public double amount;

    /**
     * Text that does not parse as a number resets amount to the full debt. Parsed values go
     * through the clamp below, so "-5" stores 0.0.
     */
    public void setAmount(String amount) {
        try {
            double decimalAmount = Double.parseDouble(amount);
            setAmount(decimalAmount);
        } catch (NumberFormatException ex) {
            this.amount = this.debt;
        }
    }

    public void setAmount(double value) {
        // Negative values become 0.0; anything else is kept, even a value above the debt.
        if (value < 0)
            this.amount = 0.0;
        else
            this.amount = value;
    }

    public String getName(Context context) {
        if (context.getString(R.string.language).equals("RU"))
            return codeNameRu;
        else
            return codeNameKz;
    }

    public String getAmount() {
        // Uses Double.toString formatting: 1500 gives "1500.0" and 10000000 gives "1.0E7".
        return Double.toString(this.amount);
    }
}
