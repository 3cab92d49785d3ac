/*
 * Three-language text holder read from the kkText, ruText and enText JSON keys, passable between
 * Android components either as Parcelable or as Serializable. getCurrentLanguageName picks one
 * variant by the app's language resource, and the parcel constructor reads the strings in the same
 * order writeToParcel writes them.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class LanguageName implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("kkText")
    public String kkText;
    @SerializedName("ruText")
    public String ruText;
    @SerializedName("enText")
    public String enText;

    public LanguageName() {

    }

    /**
     * Case-insensitive match on R.string.language: "EN" with enText set gives enText, and "RU"
     * with ruText set gives ruText. Otherwise kkText is used if set, else "-".
     */
    public String getCurrentLanguageName(Context context)
    {
        String name = "-";
        if(context.getString(R.string.language).equalsIgnoreCase("EN") && enText != null)
        {
            name = enText;
        }
        else if(context.getString(R.string.language).equalsIgnoreCase("RU") && ruText!= null)
        {
            name = ruText;
        }
        else if(kkText != null)
        {
            name = kkText;
        }

        return name;
    }

    /**
     * The read order kk, ru, en must match writeToParcel, and any new field must go at the same
     * position in both.
     */
    protected LanguageName(Parcel in) {
        kkText = in.readString();
        ruText = in.readString();
        enText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kkText);
        dest.writeString(ruText);
        dest.writeString(enText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LanguageName> CREATOR = new Creator<LanguageName>() {
        @Override
        public LanguageName createFromParcel(Parcel in) {
            return new LanguageName(in);
        }

        @Override
        public LanguageName[] newArray(int size) {
            return new LanguageName[size];
        }
    };
}
