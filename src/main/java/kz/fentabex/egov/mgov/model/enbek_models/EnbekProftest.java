package kz.fentabex.egov.mgov.model.enbek_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A passed professional test; its page opens in the web view.
 */
public class EnbekProftest implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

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
