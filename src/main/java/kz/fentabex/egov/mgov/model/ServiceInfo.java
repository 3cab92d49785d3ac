/*
 * Describes one public service with many text and HTML fields, dates, an authority, categories,
 * places and recipients. isAvailable compares publicationDate with the current time.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ServiceInfo implements Serializable {

    public String id, code, status, onlineServiceUrl, mobileDescription, serviceFormat, priceText, priceHtml,
            receiptDurationText, receiptDurationHtml,
            serviceDepositText, additionalInformationText, additionalInformationHtml,
            serviceResultText, serviceResultHtml, automatizationType, url, title, fullTitle;

    public Object serviceDepositHtml;

    public Object dummyDate;

    public Date createdDate;
    public Date modifiedDate;

    @SerializedName("authority") public ServiceIdTitleObject authority;

    @Expose
    @SerializedName("publicationDate")
    public Date publicationDate;

    public AdditionalCategory[] additionalCategrories;

    @Expose
    @SerializedName("mainCategory")
    public String mainCategory;

    public ServiceIdTitleObject[] places;

    public ServiceIdTitleObject[] recipients;

    public class AdditionalCategory implements Serializable {
        public String tid;
    }

    public class ServiceIdTitleObject implements Serializable {

        public String id;

        public String title;

        @Override
        public String toString() {
            // Returns title alone, which may be null.
            return this.title;
        }
    }

    public boolean isAvailable() {
        // Available once the current time is at or after publicationDate; an equal time counts as
        // available. For example, a publication time 1 ms in the future returns false.
        // publicationDate must be non-null.
        Date currentDate = new Date();
        if (currentDate.getTime() < this.publicationDate.getTime())
            return false;
        return true;
    }

}
