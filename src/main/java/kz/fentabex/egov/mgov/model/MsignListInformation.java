/*
 * Response wrapper combining mSign data with response and update info, where the length and item
 * helpers reach into the nested MSignInformation array.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

public class MsignListInformation {

    @SerializedName("mSign")
    public MSignInformation mSign;

    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;

    @SerializedName("updateInfo")
    public UpdateInfo updateInfo;

    public int  GetMsignLenght()
    {
        return mSign.phoneNumberWithCertificates.length;
    }

    public PhoneNumberWithCertificates getItem (int i)
    {
        return mSign.getItem(i);
    }

}
