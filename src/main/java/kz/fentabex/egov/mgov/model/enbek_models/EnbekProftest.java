package kz.fentabex.egov.mgov.model.enbek_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A passed professional test: a title and a page, as a notification has; its page opens in the web view.
 */
public class EnbekProftest extends EnbekNotification {

    /**
     * The test offered when the user has none yet.
     */
    public static class EnbekTest implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
