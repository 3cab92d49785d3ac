/*
 * Gson-mapped subscription item with a title, a url and a nested description block. Both classes
 * implement Serializable, so the whole item can be serialized. Neither declares a
 * serialVersionUID, so Java computes one from the class shape, and changing fields makes
 * previously serialized copies unreadable.
 */
package kz.fentabex.egov.mgov.model.enbek_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnbekSubscribe implements Serializable {
    /**
     * Filled from the "description" key; Gson leaves it null when the key is absent, so callers
     * must null-check getDescription() before using it.
     */
    @SerializedName("description")
    private EnbekSubscribeDescription description;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public EnbekSubscribeDescription getDescription() {
        return description;
    }

    public void setDescription(EnbekSubscribeDescription description) {
        this.description = description;
    }

    public static class EnbekSubscribeDescription implements Serializable{
        @SerializedName("istochnik")
        private String istochnik;
        @SerializedName("istochnik_kz")
        private String istochnik_kz;
        @SerializedName("nameChilds")
        private String nameChilds;
        @SerializedName("nameChilds_kz")
        private String nameChilds_kz;
        @SerializedName("nameParent")
        private String nameParent;
        @SerializedName("nameParent_kz")
        private String nameParent_kz;
        @SerializedName("prof")
        private String prof;
        @SerializedName("region")
        private String region;
        @SerializedName("region_kz")
        private String region_kz;

        /**
         * Accessors do no conversion or validation; values come back exactly as Gson stored them,
         * null included.
         */
        public String getProf() {
            return prof;
        }

        public void setProf(String prof) {
            this.prof = prof;
        }


        public String getIstochnik() {
            return istochnik;
        }

        public void setIstochnik(String istochnik) {
            this.istochnik = istochnik;
        }

        public String getIstochnik_kz() {
            return istochnik_kz;
        }

        public void setIstochnik_kz(String istochnik_kz) {
            this.istochnik_kz = istochnik_kz;
        }

        public String getNameChilds() {
            return nameChilds;
        }

        public void setNameChilds(String nameChilds) {
            this.nameChilds = nameChilds;
        }

        public String getNameChilds_kz() {
            return nameChilds_kz;
        }

        public void setNameChilds_kz(String nameChilds_kz) {
            this.nameChilds_kz = nameChilds_kz;
        }

        public String getNameParent() {
            return nameParent;
        }

        public void setNameParent(String nameParent) {
            this.nameParent = nameParent;
        }

        public String getNameParent_kz() {
            return nameParent_kz;
        }

        public void setNameParent_kz(String nameParent_kz) {
            this.nameParent_kz = nameParent_kz;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getRegion_kz() {
            return region_kz;
        }

        public void setRegion_kz(String region_kz) {
            this.region_kz = region_kz;
        }
    }
}
