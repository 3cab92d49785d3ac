/*
 * Gson model of one preschool queue record for a child, with bilingual names held in LanguageName
 * objects and plain strings for codes. Keys missing from the JSON leave fields at Java defaults:
 * 0, false or null.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreschoolInfo implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("queuePosition")
    public int queuePosition;

    @SerializedName("preschoolName")
    public LanguageName preschoolName;

    @SerializedName("regionCode")
    public String regionCode;

    @SerializedName("regionName")
    public LanguageName regionName;

    @SerializedName("queueRule")
    public LanguageName queueRule;

    @SerializedName("queueGroup")
    public LanguageName queueGroup;

    @SerializedName("ageGroup")
    public String ageGroup;

    @SerializedName("queueExist")
    public boolean queueExist;

    @SerializedName("childIin")
    public String childIin;

}
