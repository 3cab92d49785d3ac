/*
 * Serializable summary of a service. Each JSON key is mapped by @SerializedName onto an m-prefixed
 * private field, and each field has a plain getter and setter. Numeric and boolean fields are
 * primitives, so a missing key leaves 0 or false rather than null.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("searchKey")
    private String mSearchKey;

    /**
     * Numeric id, separate from the text mExternalServiceId; setters overwrite the values read
     * from JSON.
     */
    @SerializedName("id")
    private int mId;

    /**
     * 0 when the statusId key is absent.
     */
    @SerializedName("statusId")
    private int mStatusId;

    @SerializedName("name")
    private String mName;

    @SerializedName("type")
    private String mType;

    /**
     * Read from the JSON key isSmsService. The field drops the "is" prefix, and the accessor
     * isSmsService adds it back.
     */
    @SerializedName("isSmsService")
    private boolean mSmsService;

    /**
     * Read from the key isMobileAppService; false when the key is absent.
     */
    @SerializedName("isMobileAppService")
    private boolean mMobileAppService;

    /**
     * Kept as text, unlike the numeric mId.
     */
    @SerializedName("externalServiceId")
    private String mExternalServiceId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getStatusId() {
        return mStatusId;
    }

    public void setStatusId(int statusId) {
        mStatusId = statusId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public void setSearchKey(String searchKey) {
        mSearchKey = searchKey;
    }

    public boolean isSmsService() {
        return mSmsService;
    }

    public void setSmsService(boolean smsService) {
        mSmsService = smsService;
    }

    public boolean isMobileAppService() {
        return mMobileAppService;
    }

    public void setMobileAppService(boolean mobileAppService) {
        mMobileAppService = mobileAppService;
    }

    public String getExternalServiceId() {
        return mExternalServiceId;
    }

    public void setExternalServiceId(String externalServiceId) {
        mExternalServiceId = externalServiceId;
    }

}
