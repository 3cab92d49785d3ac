/*
 * Wraps a profile response: response info plus a nested ProfileInfo holding identity, birth,
 * gender, citizenship, nationality, status, contacts, addresses and documents. isFilled checks
 * that the core identity fields arrived. getFullName and getName build display strings from the
 * name parts, skipping any that are null. ProfileInfo is a non-static inner class, so each
 * instance is tied to an enclosing PersonProfile.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("responseInfo")
    public ResponseInfo responseInfo;

    @SerializedName("profile")
    public ProfileInfo profileInfo;

    /**
     * True only when the profile exists and firstname, lastname, iin and nationalityName are all
     * non-null. Empty strings still count as filled, and patronymic is not required.
     */
    public boolean isFilled() {
        return profileInfo != null &&
                profileInfo.firstname != null &&
                profileInfo.lastname != null &&
                profileInfo.iin != null &&
                profileInfo.nationalityName != null;
    }

    /**
     * Joins firstname, patronymic and lastname in that order with single spaces, skipping null
     * parts, then trims the ends. For example, a null firstname with patronymic "B" and lastname
     * "C" builds " B C", which trims to "B C". Without a profile the result is an empty string.
     */
    public String getFullName() {
        String str = "";

        if (profileInfo != null) {
            if (profileInfo.firstname != null) {
                str = profileInfo.firstname;
            }
            if (profileInfo.patronymic != null) {
                str += " " + profileInfo.patronymic;
            }
            if (profileInfo.lastname != null) {
                str += " " + profileInfo.lastname;
            }
        }

        return str.trim();
    }

    /**
     * Works like getFullName but leaves out the patronymic. Firstname "A" with lastname "C" gives
     * "A C", and a lone lastname "C" gives " C", which the trim turns into "C".
     */
    public String getName() {
        String str = "";

        if (profileInfo != null) {
            if (profileInfo.firstname != null) {
                str = profileInfo.firstname;
            }
            if (profileInfo.lastname != null) {
                str += " " + profileInfo.lastname;
            }
        }

        return str.trim();
    }

    /**
     * Serializable holder of the profile fields, each mapped from the JSON key given in its
     * SerializedName.
     */
    public class ProfileInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("iin")
        public String iin;

        @SerializedName("lastname")
        public String lastname;

        @SerializedName("firstname")
        public String firstname;

        @SerializedName("patronymic")
        public String patronymic;

        /**
         * A primitive long, so a birth date absent from the JSON reads as 0. birthDateStr carries
         * a separate string form.
         */
        @SerializedName("birthDate")
        public long birthDate;

        @SerializedName("birthDateStr")
        public String birthDateStr;

        @SerializedName("profileType")
        public String profileType;

        @SerializedName("genderCode")
        public String genderCode;

        @SerializedName("genderName")
        public LanguageName genderName;

        @SerializedName("citizenshipCode")
        public String citizenshipCode;

        @SerializedName("citizenshipName")
        public LanguageName citizenshipName;

        @SerializedName("nationalityCode")
        public String nationalityCode;

        @SerializedName("nationalityName")
        public LanguageName nationalityName;

        @SerializedName("personStatusCode")
        public String personStatusCode;

        @SerializedName("personStatusName")
        public LanguageName personStatusName;

        @SerializedName("currentDate")
        public String currentDate;

        /**
         * A mutable ArrayList of contacts, unlike the address and document fields, which are plain
         * arrays.
         */
        @SerializedName("contactList")
        public ArrayList<Contact> contactList;

        /**
         * The JSON key is addressList while the field is spelled adressList, so this annotation is
         * what keeps the mapping; renaming the field does not change the key.
         */
        @SerializedName("addressList")
        public Address[] adressList;

        @SerializedName("documentList")
        public Document[] documentList;
    }

}
