/*
 * Gson reads the nesting services.elements into a list of Element, each with a title, url, method
 * and name. getServices().getElements() reaches the list, and either level is null when its key is
 * absent.
 */
package kz.fentabex.egov.mgov.model.enbek_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of lara-job: the Enbek services offered in the catalogue.
 */
public class EnbekServices implements Serializable {
    @SerializedName("services")
    private Services services;

    public Services getServices() {
        return services;
    }

    /**
     * A wrapper for the services object, whose only content is the element list.
     */
    public static class Services implements Serializable {
        @SerializedName("elements")
        private List<Element> elements;

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element implements Serializable {
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;
        /**
         * Kept as the raw string from the reply; nothing here checks its value.
         */
        @SerializedName("method")
        private String method;
        @SerializedName("name")
        private String name;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }
    }
}
