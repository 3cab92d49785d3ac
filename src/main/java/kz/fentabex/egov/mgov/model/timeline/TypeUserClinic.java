/*
 * Timeline entry of kind USER_CLINIC, with a clinic name and a doctor's full name.
 */
package kz.fentabex.egov.mgov.model.timeline;

public class TypeUserClinic extends BaseInfoType {
    public String clinicName;

    public String doctorFullName;
}
