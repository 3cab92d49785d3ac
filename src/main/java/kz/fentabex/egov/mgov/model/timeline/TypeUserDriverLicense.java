/*
 * Timeline entry of kind USER_DRIVER_LICENSE: a number, an isBeginDate flag and one boolean per
 * category, each false when its key is absent.
 */
package kz.fentabex.egov.mgov.model.timeline;

public class TypeUserDriverLicense extends BaseInfoType {
    public boolean isBeginDate;

    public String number;


    public boolean categoryA;
    public boolean categoryA1;
    public boolean categoryB;
    public boolean categoryB1;
    public boolean categoryBE;
    public boolean categoryC;
    public boolean categoryC1;
    public boolean categoryC1E;
    public boolean categoryCE;
    public boolean categoryD;
    public boolean categoryD1;
    public boolean categoryD1E;
    public boolean categoryDE;
    public boolean categoryE;
    public boolean categoryF;

    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives, such as a map, list,
     * string, number or boolean.
     */
    public Object category;

}
