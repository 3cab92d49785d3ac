/*
 * Holds a customer's receipts and turns them into JSON and totals. Each Receipt carries the debt
 * from the server and a chosen amount, which setAmounts copies from the debt or setAmount sets per
 * index. Some builders and totals read debt and others read amount, so amount holds whatever was
 * set last when those run.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receipts implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("customerId")
    public String customerId;

    @SerializedName("customerFio")
    public String customerFio;

    @SerializedName("paymentCenterType")
    public String paymentCenterType;

    @SerializedName("receipts")
    public Receipt[] receipts;

    public JSONArray getJSONArray() throws JSONException {
        JSONArray receiptArray = new JSONArray();

        // The numeric "amount" written here is the chosen payment, not the debt.
        for (Receipt receipt : receipts) {
            JSONObject object = new JSONObject();

            object.put("code", receipt.code);
            object.put("codeNameRu", receipt.codeNameRu);
            object.put("codeNameKz", receipt.codeNameKz);
            object.put("amount", receipt.amount);

            receiptArray.put(object);
        }

        return receiptArray;
    }

    public void setAmount(int index, String amount) {
        // The index must fall within receipts; parsing and clamping follow
        // Receipt.setAmount(String).
        receipts[index].setAmount(amount);
    }

    public double getCountAmout() {
        double totalAmount = 0.0;

        for (Receipt receipt : receipts) {
            double elementAmount = receipt.debt;
            totalAmount += elementAmount;
        }

        // DecimalFormat "#.##" rounds to at most two decimals in the default locale, whose decimal
        // separator may be a comma, so the replace runs before parsing. Example: debts 1.234 and
        // 2.5 sum to 3.734, format as "3,73" in a Russian locale, and parse to 3.73.
        DecimalFormat format = new DecimalFormat("#.##");
        String formatted = format.format(totalAmount).replace(",", ".");

        return Double.parseDouble(formatted);
    }

    public double getCountAmoutToPay() {
        double totalAmount = 0.0;

        for (Receipt receipt : receipts) {
            double elementAmount = receipt.amount;
            totalAmount += elementAmount;
        }

        // Same two-decimal rounding, applied to the chosen amounts instead of the debts.
        DecimalFormat format = new DecimalFormat("#.##");
        String formatted = format.format(totalAmount).replace(",", ".");

        return Double.parseDouble(formatted);
    }

    public String getCountAmountAsString() {
        // Text form of the debt total, so 3.73 gives "3.73".
        return Double.toString(getCountAmout());
    }

    public String getReceitsAsJsonString() {

        JsonArray receipsArray = new JsonArray();
        for (Receipt receipt : receipts) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", receipt.code);
            jsonObject.addProperty("codeNameRu", receipt.codeNameRu);
            jsonObject.addProperty("codeNameKz", receipt.codeNameKz);
            // Unlike getJSONArray, this sends the full debt as a string and ignores any chosen
            // amount.
            jsonObject.addProperty("amount", Double.toString(receipt.debt));

            receipsArray.add(jsonObject);
        }

        return receipsArray.toString();
    }

    public JSONArray getReceitsAsJsonArray() throws JSONException {
        JSONArray receiptsArray = new JSONArray();
        for (Receipt receipt : receipts) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", receipt.code);
            jsonObject.put("codeNameRu", receipt.codeNameRu);
            jsonObject.put("codeNameKz", receipt.codeNameKz);
            // Same fields and debt-based amount as getReceitsAsJsonString, built as an org.json
            // array.
            jsonObject.put("amount", Double.toString(receipt.debt));

            receiptsArray.put(jsonObject);
        }

        return receiptsArray;
    }

    public void setAmounts() {
        for (Receipt receipt : receipts) {
            receipt.amount = receipt.debt;
        }
    }

    public String getNameAt(Context context, int index) {
        return receipts[index].getName(context);
    }
}
