/*
 * Holds a PhoneNumberWithCertificates array with length and indexed access.
 */
package kz.fentabex.egov.mgov.model;

public class MSignInformation {

    public PhoneNumberWithCertificates[] phoneNumberWithCertificates;

    MSignInformation()
    {

    }

    /**
     * Gives -1 when the array is null and 0 when it is empty, so callers can tell a missing array
     * from an empty one.
     */
    public int  GetLenght()
    {
        if(phoneNumberWithCertificates != null)
        {
            return phoneNumberWithCertificates.length;
        }
        else
        {
            return -1;
        }
    }

    public PhoneNumberWithCertificates getItem (int i)
    {
        return phoneNumberWithCertificates[i];
    }

}
