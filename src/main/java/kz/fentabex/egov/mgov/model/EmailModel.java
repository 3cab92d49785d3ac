/*
 * Pairs a Contact with the ResponseInfo returned alongside it.
 */
package kz.fentabex.egov.mgov.model;

public class EmailModel {
    public Contact contact;
    public ResponseInfo responseInfo;
}
