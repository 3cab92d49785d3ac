/*
 * Describes one tax authority's arrears: localized names, a character code, several float totals,
 * and an array of BccArrearsInfos entries whose fields the index-based getters read one at a time.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

class TaxOrgInfos implements Serializable {
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("nameKz")
    public String nameKz;
    @SerializedName("charCode")
    public String charCode;
    /**
     * Amounts are floats, so sums lose exactness beyond about seven significant digits.
     */
    @SerializedName("totalArrear")
    public float totalArrear;
    @SerializedName("socialContributionArrear")
    public float socialContributionArrear;
    @SerializedName("pensionContributionArrear")
    public float pensionContributionArrear;
    @SerializedName("bccArrearsInfos")
    public BccArrearsInfos[] bccArrearsInfos;
    @SerializedName("modifiedTermsAmount")
    public float modifiedTermsAmount;
    @SerializedName("appealledAmount")
    public float appealledAmount;
    @SerializedName("rehabilitaionProcedureAmount")
    public float rehabilitaionProcedureAmount;

    /**
     * Throws NullPointerException when the JSON had no bccArrearsInfos array; the valid indexes
     * for the getters below are 0 to this size minus one.
     */
    public int getSubarraySize() {
        return bccArrearsInfos.length;
    }

    public String getName() {
        // A Russian default locale selects nameRu; every other language, English included, gets
        // nameKz.
        String language = Locale.getDefault().getLanguage();
        String name = language.equalsIgnoreCase("RU") ? nameRu : nameKz;
        return name;
    }


    /**
     * The name comes from the entry's own getter, while the getters below read the entry's fields
     * directly.
     */
    public String getBccName(int index) {
        return bccArrearsInfos[index].getBccName();
    }

    public String getBcc(int index) {
        return bccArrearsInfos[index].bcc;
    }

    public float getTax(int index) {
        return bccArrearsInfos[index].taxArrear;
    }

    public float getPoena(int index) {
        return bccArrearsInfos[index].poenaArrear;
    }

    public float getFine(int index) {
        return bccArrearsInfos[index].fineArrear;
    }
}
