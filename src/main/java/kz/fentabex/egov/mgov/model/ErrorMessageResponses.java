/*
 * Package-private pair of error message strings, one per language suffix.
 */
package kz.fentabex.egov.mgov.model;

class ErrorMessageResponses {
    public String errorMsgResponseRU;
    public String errorMsgResponseKZ;
}
