/*
 * Package-private set of String fields, dates included, usable only inside this package.
 */
package kz.fentabex.egov.mgov.model;

class EDS {
    public String organization;
    public String issuer;
    public String status;
    public String createdDate;
    public String endedDate;
    public String bin;
    public String iin;
    public String fullName;
}
