/*
 * Serializable Gson model of one kindergarten: queue size, code, coordinate, and names and
 * addresses in two languages. toString and getAddress pick the language from different sources.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;

public class Kindergarten implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("queueSize")
    public int queueSize;
    @SerializedName("nameRu")
    public String nameRu;
    @SerializedName("code")
    public String code;
    @SerializedName("nameKk")
    public String nameKk;
    @SerializedName("addressKk")
    public String addressKk;
    @SerializedName("addressRu")
    public String addressRu;
    @SerializedName("coordinate")
    public Coordinate coordinate;

    /**
     * Builds three lines: name, address and queue size. Example: a Russian locale with nameRu "A",
     * addressRu "B" and queueSize 12 gives "A\nB\n12". Null parts appear as the text "null".
     */
    public String toString(){
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")){
            return nameRu + "\n" + addressRu + "\n" + queueSize;
        } else {
            return nameKk + "\n" + addressKk + "\n" + queueSize;
        }
    }

    /**
     * Only an exact "RU" from the language resource gives addressRu; anything else gives
     * addressKk.
     */
    public String getAddress(Context mContext){
        if (mContext.getString(R.string.language).equals("RU")){
            return addressRu;
        } else {
            return addressKk;
        }
    }
}
