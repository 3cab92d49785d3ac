/*
 * Timeline entry of kind USER_TECH_INSPECTION: model, photo and number strings plus an isBeginDate
 * flag.
 */
package kz.fentabex.egov.mgov.model.timeline;

public class TypeUserTechInspection extends BaseInfoType{
    public String model;

    public String photo;

    public String number;

    public boolean isBeginDate;

}
