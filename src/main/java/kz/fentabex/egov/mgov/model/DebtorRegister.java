/*
 * Adds to BaseRefreshData an array of DebtorRegisterInfo entries, read by Gson from
 * debtorRegisters.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class DebtorRegister extends BaseRefreshData {
  @SerializedName("debtorRegisters")
  public DebtorRegisterInfo[] debtorRegisters;
}
