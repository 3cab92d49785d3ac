package kz.fentabex.egov.mgov.model.enbek_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of an Enbek detail page: its rows of type T, the link that adds a new row, and for
 * professional tests the test to take.
 */
public class EnbekServicesDetail<T> implements Serializable {
    @SerializedName("rows")
    private List<T> rows;
    @SerializedName("add")
    private Link add;
    @SerializedName("test")
    private EnbekProftest.EnbekTest test;

    public List<T> getRows() {
        return rows;
    }

    public Link getAdd() {
        return add;
    }

    public EnbekProftest.EnbekTest getTest() {
        return test;
    }

    public static class Link implements Serializable {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
