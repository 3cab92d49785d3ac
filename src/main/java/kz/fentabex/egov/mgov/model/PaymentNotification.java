/*
 * Payment notification list entry: the order and payment system ids and names, the order request
 * number, and the organization and service. It also holds the applicant type, iinbin and name
 * parts, created, modified and event times as longs, a float price with currency, status code,
 * unified status and text, and the beneficiary name.
 */
package kz.fentabex.egov.mgov.model;

public class PaymentNotification {

    public int id;

    public String orderSystemId;
    public String paymentSystemId;

    public String orderRequestNumber;

    public MultiLanguageText organizationName;

    public String serviceCode;
    public MultiLanguageText serviceName;

    public String applicantType;
    public String applicantIinbin;
    public String applicantLastName;
    public String applicantFirstName;
    public String applicantMiddleName;

    public long createdDate;
    public long modifiedDate;
    public long date;

    public float price;
    public String currency;

    public String statusCode;
    public String unifiedStatus;
    public MultiLanguageText status;

    public MultiLanguageText orderSystemName;
    public MultiLanguageText paymentSystemName;

    public MultiLanguageText beneficiaryName;

}
