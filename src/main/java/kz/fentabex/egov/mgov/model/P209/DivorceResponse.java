/*
 * Holds a divorce record as public fields, with the spouses, the divorce reason and the
 * registering office as nested inner classes. Man and Woman get every person field from People.
 * Country, Region, City, District and DivorceReason get a code, a localized name and a change date
 * from Dictionary.
 */
package kz.fentabex.egov.mgov.model.P209;

import java.io.Serializable;

public class DivorceResponse {

    public String manLastNameAfter;
    public String marriageDate;
    public String marriagePlace;
    public String registerDate;
    public String womanLastNameAfter;
    public String marriageNumberAkt;
    public String divorceReasonDate;
    public String actNumber;
    public Woman woman;
    public Man man;
    public DivorceReason divorceReason;
    public Zags zags;

    /**
     * Person fields shared by both spouses; birthAddress holds free-text region and district
     * alongside coded dictionary entries.
     */
    public class People implements Serializable {
        public String lastName;
        public String firstName;
        public String middleName;
        public String iin;
        public String birthDate;
        public String lastNameAfter;
        public BirthAddress birthAddress;

        public class BirthAddress implements Serializable {
            public String arCode;
            public String txtDistrict;
            public String txtRegion;
            public Country country;
            public Region region;
            public City city;
            public District district;

            public class Country extends Dictionary {
            }

            public class Region extends Dictionary {
            }

            public class City extends Dictionary {
            }

            public class District extends Dictionary {
            }
        }
    }

    public class Man extends People {
    }

    public class Woman extends People {

    }

    public class Name implements Serializable {
        public String ru;
        public String kk;
        public String en;
    }

    public class Dictionary implements Serializable {
        public String code;
        public Name name;
        public String changeDate;

        /**
         * Returns an empty string only when name is missing; if name exists but has no ru value,
         * null comes back. getKk and getEn follow the same rule.
         */
        public String getRu() {
            return name == null ? "" : name.ru;
        }

        public String getKk() {
            return name == null ? "" : name.kk;
        }

        public String getEn() {
            return name == null ? "" : name.en;
        }
    }

    /**
     * Has the same fields as Dictionary but is not a subclass, so it lacks the getRu, getKk and
     * getEn helpers.
     */
    public class Zags implements Serializable {
        public String code;
        public Name name;
        public String changeDate;
    }

    public class DivorceReason extends Dictionary {
    }

}
