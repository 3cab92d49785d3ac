/*
 * Gson model of a property search result: an array of found properties, each with ownership
 * strings, owner ids and a nested address. Every getter replaces missing data with an empty value
 * (an empty string, a zero-length array or a new address object), so callers can read any field
 * without null checks. Both nested types are inner classes, so each instance belongs to an
 * enclosing PropertyDataBuilder.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PropertyDataBuilder implements Serializable {

    @SerializedName("foundProperties")
    private PropertyDataInfo[] foundProperties;

    public PropertyDataInfo[] getFoundProperties() {
        // A missing "foundProperties" key yields a new zero-length array on each call; nothing is
        // stored back, so the field stays null.
        return foundProperties == null ? new PropertyDataInfo[0] : foundProperties;
    }

    public class PropertyDataInfo implements Serializable {

        @SerializedName("addressString")
        private String addressString;

        @SerializedName("ownershipType")
        private String ownershipType;

        @SerializedName("ownershipForm")
        private String ownershipForm;

        @SerializedName("ownershipContent")
        private String ownershipContent;

        @SerializedName("ownerUinList")
        private String[] ownerUinList;

        @SerializedName("address")
        private PropertyAddressInfo address;

        public String getAddressString() {
            return addressString == null ? "" : addressString;
        }

        public String getOwnershipType() {
            return ownershipType == null ? "" : ownershipType;
        }

        public String getOwnershipForm() {
            return ownershipForm == null ? "" : ownershipForm;
        }

        public String getOwnershipContent() {
            return ownershipContent == null ? "" : ownershipContent;
        }

        public String[] getOwnerUinList() {
            // Same empty-array fallback as getFoundProperties, built again on each call while the
            // list is absent.
            return ownerUinList == null ? new String[0] : ownerUinList;
        }

        public PropertyAddressInfo getAddress() {
            // When no address came in, each call returns a new PropertyAddressInfo that is not
            // kept, so changes made to it are lost and all its getters return "". The new inner
            // instance is bound to the same outer PropertyDataBuilder.
            return address == null ? new PropertyAddressInfo() : address;
        }

        @Override
        public String toString() {
            // Lets list displays that rely on toString show the address line, or "" when it is
            // absent.
            return getAddressString();
        }
    }

    public class PropertyAddressInfo implements Serializable {

        @SerializedName("regionCode")
        private String regionCode;

        @SerializedName("regionName")
        private String regionName;

        @SerializedName("districtCode")
        private String districtCode;

        @SerializedName("streetName")
        private String streetName;

        @SerializedName("buildingNumber")
        private String buildingNumber;

        @SerializedName("flatNumber")
        private String flatNumber;

        @SerializedName("rka")
        private String rka;

        public String getRegionCode() {
            return regionCode == null ? "" : regionCode;
        }

        public String getRegionName() {
            return regionName == null ? "" : regionName;
        }

        public String getDistrictCode() {
            return districtCode == null ? "" : districtCode;
        }

        public String getStreetName() {
            return streetName == null ? "" : streetName;
        }

        public String getBuildingNumber() {
            return buildingNumber == null ? "" : buildingNumber;
        }

        public String getFlatNumber() {
            return flatNumber == null ? "" : flatNumber;
        }

        public String getRka() {
            return rka == null ? "" : rka;
        }
    }

}
