/*
 * Map point that Gson fills from JSON and that the Google Maps Android utility library can
 * cluster, reading its location through getPosition. Fields are private and reached through
 * getters and setters. Every String setter turns null into an empty string, but Gson writes fields
 * directly and bypasses the setters, so getters can still return null after parsing. The only
 * constructor takes the coordinates.
 */
package kz.fentabex.egov.mgov.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class Place implements ClusterItem, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every field except mSearchKey carries a SerializedName, so renaming a field does not change
     * the JSON key it reads.
     */
    @SerializedName("id")
    private long mId;

    @SerializedName("placeTypeId")
    private int mPlaceTypeId;

    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    @SerializedName("code")
    private String code;


    @SerializedName("descr")
    private String mDescription;

    @SerializedName("details")
    private String mDetails;

    @SerializedName("name")
    private String mName;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("displayCity")
    private String displayCity;

    @SerializedName("displayAddress")
    private String displayAddress;

    @SerializedName("imagePath")
    private String mImagePath;

    @SerializedName("statusId")
    private long mStatusId;

    @SerializedName("externalId")
    private String mExternalId;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("fax")
    private String mFax;

    @SerializedName("email")
    private String mEmail;

    /**
     * Has no SerializedName, so Gson matches it only by the key mSearchKey; otherwise it is filled
     * through setSearchKey.
     */
    private String mSearchKey;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // Null becomes an empty string here and in every other String setter, so values set in
        // code never read back as null.
        this.code = code == null ? "" : code;
    }

    public long getStatusId() {
        return mStatusId;
    }

    public void setStatusId(long statusId) {
        mStatusId = statusId;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getPlaceTypeId() {
        return mPlaceTypeId;
    }

    public void setPlaceTypeId(int placeTypeId) {
        mPlaceTypeId = placeTypeId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name == null ? "" : name;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress == null ? "" : displayAddress;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details == null ? "" : details;
    }

    /**
     * City is stored in displayCity, the field mapped from the displayCity key, so getCity and
     * setCity share it with the JSON data.
     */
    public String getCity() {
        return displayCity;
    }

    public void setCity(String city) {
        this.displayCity = city == null ? "" : city;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath == null ? "" : imagePath;
    }

    public String getExternalId() {
        return mExternalId;
    }

    public void setExternalId(String externalId) {
        mExternalId = externalId == null ? "" : externalId;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone == null ? "" : phone;
    }

    public String getFax() {
        return mFax;
    }

    public void setFax(String fax) {
        mFax = fax == null ? "" : fax;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email == null ? "" : email;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public void setSearchKey(String searchKey) {
        mSearchKey = searchKey == null ? "" : searchKey;
    }

    /**
     * Required by ClusterItem. It builds a new LatLng from the current coordinates on each call,
     * so a later setLatitude or setLongitude is reflected the next time the clusterer asks.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(mLatitude, mLongitude);
    }

    /**
     * No no-argument constructor exists, so Gson creates instances without running a constructor
     * and sets fields directly. This constructor runs only for places built in code, and their
     * String fields start as null until set.
     */
    public Place(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
