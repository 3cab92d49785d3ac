/*
 * Holds a driver's licence record: one boolean flag per category A to F next to a category string,
 * holder and document details as text, and three dates carried as long numbers.
 */
package kz.fentabex.egov.mgov.model.P4007;

public class DriverLicenseResponse {

    public boolean categoryA;
    public boolean categoryB;
    public boolean categoryC;
    public boolean categoryD;
    public boolean categoryE;
    public boolean categoryF;

    public String category;
    public String firstName;
    public String lastName;
    public String middleName;
    public String iin;
    public String num;
    public String placeBirth;
    public String placeLife;
    public String serial;

    public long dateOfBirth;
    public long dateOperate;
    public long drivingDocDateEnd;
}
