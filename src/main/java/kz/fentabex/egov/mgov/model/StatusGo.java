/*
 * Plain holder that pairs a status name object with its string code.
 */
package kz.fentabex.egov.mgov.model;

class StatusGo {
    public NameOfStatus name;
    public String code;
}
