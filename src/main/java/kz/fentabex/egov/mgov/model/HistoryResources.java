/*
 * Same fields as HistoryDocuments, in another order.
 */
package kz.fentabex.egov.mgov.model;

public class HistoryResources {
    public String resourceRepository;
    public MultiLanguageText resourceName;
    public String resourceLink;
    public long modifiedDate;
    public int id;
    public String resourceMimeType;
    public long createdDate;
    public String resourceType;
    public String applicantIinBin;
    public int messageHistory;
    /**
     * This is a primitive long, unlike HistoryDocuments' boxed Long, so a missing expiry reads 0,
     * not null.
     */
    public long resourceLinkExpDate;
    public String hash;
    public int requestHistoryId;
}
