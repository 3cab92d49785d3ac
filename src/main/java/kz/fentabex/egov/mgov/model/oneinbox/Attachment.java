/*
 * Describes one file attached to an inbox request or message: its owner, linking ids, localized
 * name, type and storage details, a content hash, and a download link with its expiry value.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

/**
 * <p>Attachment class.</p>
 *
 */
public class Attachment implements Serializable {

	public long id;
    public String applicantIinBin;
    public long requestHistoryId;
    public long messageHistory;
    public MultiLanguageText resourceName;
    public String resourceType;
    public String resourceMimeType;
    public String resourceRepository;
    public long createdDate;
    public long modifiedDate;
    public String hash;
    public String resourceLink;
    public long resourceLinkExpDate;
}
