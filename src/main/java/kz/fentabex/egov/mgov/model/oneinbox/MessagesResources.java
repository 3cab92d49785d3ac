/*
 * Describes one file resource linked to a request message: owner, history ids, localized name,
 * type and MIME type, repository, times, content hash, and a download link with its expiry value.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

/**
 * <p>MessagesResources class.</p>
 *
 */
public class MessagesResources implements Serializable {
	
	public long id;
	public String applicantIinBin;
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
    public long requestHistoryId;
    
}
