/*
 * One payment in the payment history: applicant, price and currency, service, localized status,
 * order and payment systems, beneficiary, and order numbers.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.RequestStatus;

/**
 * <p>PaymentHistory class.</p>
 *
 */
public class PaymentHistory implements Serializable {
	
	public long id;
    public long createdDate;
    public long modifiedDate;
    public long date;
    public String applicantIinbin;
    public MultiLanguageText applicantFullName;
    public String applicantType;
    public double price;
    public String serviceCode;
    public MultiLanguageText serviceName;
    public MultiLanguageText status;
    public String orderNumber;
    /**
     * The unified status here is plain text, while statusCode uses the RequestStatus type.
     */
    public String unifiedStatus;
	public RequestStatus statusCode;
    public String orderSystemId;
    public MultiLanguageText orderSystemName;
    public String paymentSystemId;
    public MultiLanguageText paymentSystemName;
    public String currency;
    public MultiLanguageText beneficiaryName;
    public String orderRequestNumber;
	
}
