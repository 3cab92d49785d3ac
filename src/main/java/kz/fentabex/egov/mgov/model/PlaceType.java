/*
 * Holds one place category that Gson parses from JSON, with its list of places, a search key and a
 * status id. It also picks the display name for the app's current language. The setters and
 * getters store and return each field unchanged, and getName(Context) is the only method with
 * logic.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;

public class PlaceType {

    @SerializedName("placeTypeId")
    private int mPlaceTypeId;

    @SerializedName("name")
    private String mName;

    @SerializedName("displayNameKz")
    private String mDisplayNameKz;

    @SerializedName("displayNameRu")
    private String mDisplayNameRu;

    /**
     * Stays null when the JSON has no "places" key, and getPlaces returns it as it is.
     */
    @SerializedName("places")
    private ArrayList<Place> mPlaces;

    @SerializedName("searchKey")
    private String mSearchKey;

    @SerializedName("statusId")
    private long mStatusId;


    public ArrayList<Place> getPlaces() {
        return mPlaces;
    }

    public void setPlaces(ArrayList<Place> places) {
        mPlaces = places;
    }

    public long getStatusId() {
        return mStatusId;
    }

    public void setStatusId(long statusId) {
        mStatusId = statusId;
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
        mName = name;
    }

    public String getDisplayNameRu() {
        return mDisplayNameRu;
    }

    public void setDisplayNameRu(String displayNameRu) {
        mDisplayNameRu = displayNameRu;
    }

    public String getDisplayNameKz() {
        return mDisplayNameKz;
    }

    public void setDisplayNameKz(String displayNameKz) {
        mDisplayNameKz = displayNameKz;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public void setSearchKey(String searchKey) {
        mSearchKey = searchKey;
    }

    /**
     * Reads the R.string.language resource, so the choice follows the app's localized resources
     * and not the device locale. The value "KZ" in any letter case returns the Kazakh name, and
     * every other value, "EN" included, returns the Russian one.
     */
    public String getName(Context context) {
        if (context.getString(R.string.language).equalsIgnoreCase("KZ"))
            return mDisplayNameKz;
        else
            return mDisplayNameRu;
    }
}
