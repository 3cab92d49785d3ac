/*
 * Package-private holder of a status name in kk, ru and en.
 */
package kz.fentabex.egov.mgov.model;

class NameOfStatus{
    public String kk;
    public String ru;
    public String en;
}
