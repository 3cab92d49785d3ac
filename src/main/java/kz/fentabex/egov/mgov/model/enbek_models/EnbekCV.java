package kz.fentabex.egov.mgov.model.enbek_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A CV of the user on Enbek, with the pages that view and edit it.
 */
public class EnbekCV implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("urlView")
    private String urlView;
    @SerializedName("urlEdit")
    private String urlEdit;

    public String getTitle() {
        return title;
    }

    public String getUrlView() {
        return urlView;
    }

    public String getUrlEdit() {
        return urlEdit;
    }
}
