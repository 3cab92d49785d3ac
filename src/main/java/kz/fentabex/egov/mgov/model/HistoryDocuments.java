/*
 * Gson model of a history resource: link, type, MIME type, hash and ids.
 */
package kz.fentabex.egov.mgov.model;

public class HistoryDocuments {
    /**
     * This is a boxed Long, so a missing expiry stays null, unlike the long dates, which read 0.
     */
    public Long resourceLinkExpDate;
    public String resourceType;
    public String resourceLink;
    public long createdDate;
    public int id;
    public MultiLanguageText resourceName;
    public long modifiedDate;
    public String applicantIinBin;
    public String resourceRepository;
    public int messageHistory;
    public String resourceMimeType;
    public String hash;
    public int requestHistoryId;
}
