/*
 * Holds a document record read by Gson: its id, owner and participant identifiers, output format,
 * template, sender, initiator, request number and document views. The request, generation start
 * and generation end times are primitive longs that stay 0 when their keys are absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocsEGovQrCode implements Serializable {
  private static final long serialVersionUID = 1L;

  @SerializedName("documentId")
  public String documentId;

  @SerializedName("documentViews")
  public DocumentView[] documentViews;

  @SerializedName("generationEndDateTime")
  public long generationEndDateTime;

  @SerializedName("generationStartDateTime")
  public long generationStartDateTime;

  @SerializedName("initiator")
  public Initiator initiator;

  @SerializedName("outputFormat")
  public String outputFormat;

  @SerializedName("ownerIdentifier")
  public String ownerIdentifier;

  @SerializedName("participantIdentifiers")
  public String[] participantIdentifiers;

  @SerializedName("requestDateTime")
  public long requestDateTime;

  @SerializedName("requestNumber")
  public String requestNumber;

  @SerializedName("sender")
  public Sender sender;

  @SerializedName("template")
  public Template template;
}
