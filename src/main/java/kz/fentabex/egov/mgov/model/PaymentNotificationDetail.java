/*
 * Detailed payment notification. Compared with PaymentNotification, it adds orderNumber, types
 * statusCode as RequestStatus, keeps times as boxed Longs, and gives the applicant one
 * multilingual full name.
 */
package kz.fentabex.egov.mgov.model;

public class PaymentNotificationDetail {

    public int id;

    public String orderSystemId;
    public String orderNumber;
    public String orderRequestNumber;
    public MultiLanguageText orderSystemName;

    public String paymentSystemId;
    public MultiLanguageText paymentSystemName;

    public String serviceCode;
    public MultiLanguageText serviceName;


    /**
     * Boxed Long, so a time absent from the data stays null instead of reading as zero.
     */
    public Long createdDate;
    public Long modifiedDate;
    public Long date;
    public RequestStatus statusCode;
    public String unifiedStatus;
    public MultiLanguageText status;
    public float price;
    public String currency;

    public MultiLanguageText applicantFullName;
    public String applicantIinbin;
    public String applicantType;
    public MultiLanguageText beneficiaryName;

}
