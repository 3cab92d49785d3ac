/*
 * Serializable three-language name from the kk, ru and en JSON keys, convertible to and from a
 * fixed-order array and rendered for the JVM default locale by toString.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class MultiLanguageName implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("kk")
    public String kk;
    @SerializedName("ru")
    public String ru;
    @SerializedName("en")
    public String en;

    public MultiLanguageName() {

    }

    /**
     * Array order is kk, ru, en, with null entries replaced by a single space, so consumers always
     * get three non-null strings.
     */
    public String[] getasArray() {
        return new String[]{
                (kk != null ? kk : " "),
                (ru != null ? ru : " "),
                (en != null ? en : " ")
        };
    }

    /**
     * Expects at least three elements in the same kk, ru, en order; null elements are stored as
     * given.
     */
    public void setMultiLangNameArray(String[] multinameArr) {
        kk = multinameArr[0];
        ru = multinameArr[1];
        en = multinameArr[2];
    }

    @Override
    public String toString()
    {
        Locale locale = Locale.getDefault();
        locale.getLanguage();

        String name = "";
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && ru!= null)
        {
            name = ru;
        }
        else if(Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && en != null)
        {
            name = en;
        }
        else if(kk != null)
        {
            name = kk;
        }



        return name;
    }

}
