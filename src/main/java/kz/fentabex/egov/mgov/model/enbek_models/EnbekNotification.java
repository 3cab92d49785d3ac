package kz.fentabex.egov.mgov.model.enbek_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An Enbek notification; its page opens in the web view.
 */
public class EnbekNotification implements Serializable {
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
}
