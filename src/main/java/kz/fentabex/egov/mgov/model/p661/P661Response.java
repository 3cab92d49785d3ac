/*
 * Holds a reply with a request status enum and a nested G28Response carrying an iin, a category,
 * and a reason in two languages with its code.
 */
package kz.fentabex.egov.mgov.model.p661;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class P661Response implements Serializable {

    public class G28Response implements Serializable {

        @SerializedName("iin")
        public String iin;
        @SerializedName("category")
        public int category;
        @SerializedName("reasonRu")
        public String reasonRu;
        @SerializedName("reasonKz")
        public String reasonKz;
        @SerializedName("reasonCode")
        public int reasonCode;

        /**
         * Picks the reason by the JVM default locale language, compared case-insensitively: kz
         * gives reasonKz, ru gives reasonRu, and anything else, such as en, falls back to
         * reasonKz.
         */
        @Override
        public String toString() {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("KZ"))
                return this.reasonKz;
            else if(Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
                return this.reasonRu;
            }

            return this.reasonKz;
        }
    }


    public enum P662ResponseStatuses {
        SUCCESS, VALIDATION_ERROR, REQUEST_ERROR
    }

    @SerializedName("requestStatus")
    public P662ResponseStatuses requestStatus;
    @SerializedName("g28Response")
    public G28Response g28Response;
}
