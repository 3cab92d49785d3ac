/*
 * Holds a document request read by Gson: requestNumber, userName, creationDate and download URLs,
 * one per language. creationDate is a boxed Long, so it stays null when absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocsEGov implements Serializable {
  private static final long serialVersionUID = 1L;

  @SerializedName("creationDate")
  public Long creationDate;

  @SerializedName("downloadUrls")
  public DocsEGovUrl[] downloadUrls;

  @SerializedName("requestNumber")
  public String requestNumber;

  @SerializedName("userName")
  public String userName;

}
