/*
 * Wraps a taxpayer response made of a request number, an error code and message, and a
 * businessData payload to which every accessor here forwards its call. An outer index picks an
 * item in businessData, and the two-index methods add an inner index into that item's sub-array,
 * bounded by getSubarraySize(outer). Tax, poena and fine amounts arrive as floats and become
 * display strings through formatFloatToString, while the matching has methods only test whether
 * the amount is positive.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxPayerInfoDictionary implements Serializable
{
    private static final long serialVersionUID = 1L;

    @SerializedName("requestNumber")
    public String requestNumber;

    @SerializedName("errorCode")
    public String errorCode;

    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("businessData")
    public BusinessData businessData;

    /**
     * Dereferences businessData, so this method and every other forwarding method throw
     * NullPointerException when the response carried no businessData.
     */
    public int GetBusinessDataSize() {
        return this.businessData.getSize();
    }

    public String getNameTaxAuth(int index) {
        return this.businessData.getNameTaxAuth(index);
    }

    public String getTotal(int index) {
        return this.businessData.getTotal(index);
    }

    public float getTotalFloat(int index) {
        return this.businessData.getTotalFloat(index);
    }

    public String getCharCode(int index) {
        return this.businessData.getCharCode(index);
    }

    /**
     * Returns the size of the inner array for the given outer index; it is the bound for
     * index_little in the two-index methods.
     */
    public int getSubarraySize(int index) {
        return this.businessData.getSubarraySize(index);
    }

    public String getBccName(int index_big, int index_little) {
        return this.businessData.getBccName(index_big, index_little);
    }

    public String getBcc(int index_big, int index_little) {
        return this.businessData.getBcc(index_big, index_little);
    }

    /**
     * A zero amount comes back as "0", so hasTax is the way to tell a row with no debt apart.
     */
    public String getTax(int index_big, int index_little) {
        float data = this.businessData.getTax(index_big, index_little);
        return formatFloatToString(data);
    }

    /**
     * The test is strictly greater than zero, so zero and negative amounts both count as absent.
     */
    public boolean hasTax(int index_big, int index_little) {
        float data = this.businessData.getTax(index_big, index_little);
        return data > 0.f;
    }

    public String getPoena(int index_big, int index_little) {
        float data = this.businessData.getPoena(index_big, index_little);
        return formatFloatToString(data);
    }

    public boolean hasPoena(int index_big, int index_little) {
        float data = this.businessData.getPoena(index_big, index_little);
        return data > 0.f;
    }

    public String getFine(int index_big, int index_little) {
        float data = this.businessData.getFine(index_big, index_little);
        return formatFloatToString(data);
    }

    public boolean hasFine(int index_big, int index_little) {
        float data = this.businessData.getFine(index_big, index_little);
        return data > 0.f;
    }

    private String formatFloatToString(float data){
        // Whole values are shown without a fractional part
        if (data == (long) data) {
            // 1500.0f equals its long cast 1500, so it prints "1500" instead of "1500.0".
            return String.format("%d", (long) data);
        } else {
            // 12.5f fails the check and prints "12.5"; fractions below 0.001 come out in exponent
            // form, for example "1.0E-4".
            return String.format("%s", data);
        }
    }
}
