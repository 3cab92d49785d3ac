/*
 * Room type entry from JSON with a code, an id, an actual flag and a localized value. toString
 * picks the value's text by the default locale.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class RoomTypes implements Serializable {

    @SerializedName("code")
    public long code;
    @SerializedName("id")
    public long id;
    @SerializedName("actual")
    public boolean actual;
    @SerializedName("value")
    private Value value;

    @Override
    public String toString() {
        // The locale text wins only when present: RU gives ru and KK gives kk. Otherwise en is
        // used if set, then ru, then kk. For example, a KK locale with kk null and en set returns
        // en. value must be non-null.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && this.value.ru != null) {
            return this.value.ru;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && this.value.kk != null) {
            return this.value.kk;
        } else if (this.value.en != null) {
            return this.value.en;
        } else return this.value.ru != null ? this.value.ru : this.value.kk;
    }

}
