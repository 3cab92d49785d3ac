/*
 * Pairs a download url with its languageCode, both read by Gson.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocsEGovUrl implements Serializable {
  private static final long serialVersionUID = 1L;

  @SerializedName("languageCode")
  public String languageCode;

  @SerializedName("url")
  public String url;

}
