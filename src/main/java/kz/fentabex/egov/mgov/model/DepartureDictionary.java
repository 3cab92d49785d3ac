/*
 * Holds the result of a departure check as mapped by Gson: ban and enforcement counts, error
 * fields, a request number and a private array of rows. Callers cannot reach Rows directly, so
 * each per-row value goes through an index-taking accessor. Depending on the field, the accessor
 * turns a missing value into "-", formats a date as dd-MM-yyyy, or picks Kazakh or Russian text by
 * the default locale. getRowsSize gives the bound for those indexes.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DepartureDictionary implements Serializable {

  @SerializedName("banCount")
  public long banCount;

  @SerializedName("errorCode")
  public String errorCode;

  @SerializedName("errorMessage")
  public String errorMessage;

  @SerializedName("ipCount")
  public long ipCount;

  @SerializedName("requestNumber")
  public String requestNumber;

  @SerializedName("rows")
  public Rows[] rows;

  private class Rows implements Serializable {
    @SerializedName("amount")
    public long amount;

    /**
     * Dates are boxed Longs so an absent value stays null and can be shown as "-"; amount is
     * primitive and reads 0 instead.
     */
    @SerializedName("banStartDate")
    public Long banStartDate;

    @SerializedName("debtor")
    public String debtor;

    @SerializedName("debtorBIN")
    public String debtorBIN;

    @SerializedName("debtorIIN")
    public String debtorIIN;

    @SerializedName("disaInfoKaz")
    public String disaInfoKaz;

    @SerializedName("disaInfoRus")
    public String disaInfoRus;

    @SerializedName("ipNum")
    public String ipNum;

    @SerializedName("ipStartDate")
    public Long ipStartDate;

    @SerializedName("organKaz")
    public String organKaz;

    @SerializedName("organRus")
    public String organRus;
  }

  /**
   * Null rows count as zero, giving the exclusive upper bound for the getters below, which index
   * rows directly and throw on a null array or an index outside 0 to size minus 1.
   */
  public int getRowsSize() {
    if (rows == null) return 0;
    return rows.length;
  }

  public String getDebtor(int index) {
    return rows[index].debtor == null ? "-" : rows[index].debtor;
  }

  public String getDebtorIin(int index) {
    return rows[index].debtorIIN == null ? "-" : rows[index].debtorIIN;
  }

  public String getDebtorBin(int index) {
    return rows[index].debtorBIN == null ? "-" : rows[index].debtorBIN;
  }

  /**
   * True only when banCount is exactly 0; ipCount plays no part.
   */
  public boolean isPermitedDeparture() {
    return banCount == 0;
  }

  public String getNumberOfEnforcement(int index) {
    return rows[index].ipNum == null ? "-" : rows[index].ipNum;
  }

  public String getDateOfEnforcement(int index) {
    // ipStartDate is taken as milliseconds for java.util.Date and formatted in the default time
    // zone, so the shown day can shift by zone; a fresh formatter is built on each call.
    return rows[index].ipStartDate == null ? "-" : new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(rows[index].ipStartDate)).toString();
  }

  public String getAmountDue(int index) {
    // amount is primitive, so a missing value shows as "0", never "-".
    return Long.valueOf(rows[index].amount).toString();
  }

  public String getAuthority(int index) {
    // A language code of "kk" or "KZ" prefers Kazakh text and all others prefer Russian. Each falls
    // back to the other language, then to "-".
    if (Locale.getDefault().getLanguage().equalsIgnoreCase("kk") || Locale.getDefault().getLanguage().equalsIgnoreCase("KZ")) {
      if (rows[index].organKaz != null) {
        return rows[index].organKaz;
      } else if (rows[index].organRus != null) {
        return rows[index].organRus;
      } else {
        return "-";
      }
    } else {
      if (rows[index].organRus != null) {
        return rows[index].organRus;
      } else if (rows[index].organKaz != null) {
        return rows[index].organKaz;
      } else {
        return "-";
      }
    }
  }

  public String getTerritorialDivision(int index) {
    // Same language rule and fallback order as getAuthority, applied to disaInfoKaz and
    // disaInfoRus.
    if (Locale.getDefault().getLanguage().equalsIgnoreCase("kk") || Locale.getDefault().getLanguage().equalsIgnoreCase("KZ")) {
      if (rows[index].disaInfoKaz != null) {
        return rows[index].disaInfoKaz;
      } else if (rows[index].disaInfoRus != null) {
        return rows[index].disaInfoRus;
      } else {
        return "-";
      }
    } else {
      if (rows[index].disaInfoRus != null) {
        return rows[index].disaInfoRus;
      } else if (rows[index].disaInfoKaz != null) {
        return rows[index].disaInfoKaz;
      } else {
        return "-";
      }
    }
  }

  public String getDanaBanOnLeaving(int index) {
    // Same null-to-dash and dd-MM-yyyy handling as getDateOfEnforcement, here for banStartDate.
    return rows[index].banStartDate == null ? "-" : new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(rows[index].banStartDate)).toString();
  }
}
