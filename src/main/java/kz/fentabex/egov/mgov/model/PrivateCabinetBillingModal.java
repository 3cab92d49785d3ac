/*
 * Response with status info and billing limits, mapped by field names.
 */
package kz.fentabex.egov.mgov.model;

public class PrivateCabinetBillingModal {

    public ResponseInfo responseInfo;
    public MessagesLimit[] billingLimitationList;

}
