/*
 * Request states; Gson matches JSON to these exact constant names.
 */
package kz.fentabex.egov.mgov.model;

public enum RequestStatus {
    ACCEPTED, REJECTED, APPROVED, DECLINED, IN_PROCESSING, TECH_ERROR, PAID, WAITING_FOR_PAYMENT,ON_APPROVAL,PREPARING_REQUEST
}
