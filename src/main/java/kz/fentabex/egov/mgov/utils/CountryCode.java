package kz.fentabex.egov.mgov.utils;

/**
 * Two-letter country codes (ISO 3166) by their numeric code, for the citizenship field.
 */
public enum CountryCode {
    KZ(398), RU(643), KG(417), UZ(860), TJ(762), TM(795), BY(112), UA(804), AZ(31), AM(51), GE(268), CN(156), TR(792);

    private final int code;

    CountryCode(int code) {
        this.code = code;
    }

    /**
     * Null when the code is not listed.
     */
    public static CountryCode getByCode(int code) {
        for (CountryCode country : values())
            if (country.code == code)
                return country;
        return null;
    }
}
