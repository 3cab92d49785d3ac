/*
 * Gson model of one queue entry: a request number, the queue date as a long, the position as text
 * and a queue name in Russian and Kazakh.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class QueuePosition implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("requestNumber")
    public String requestNumber;

    @SerializedName("queueDate")
    public long queueDate;

    @SerializedName("queuePosition")
    public String queuePosition;

    @SerializedName("queueNameRu")
    public String queueNameRu;

    @SerializedName("queueNameKz")
    public String queueNameKz;

    @Override
    public String toString() {
        // Returns queueNameRu only for a device language of "ru"; any other language gives
        // queueNameKz.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("RU"))
            return queueNameRu;
        else
            return queueNameKz;
    }

}
