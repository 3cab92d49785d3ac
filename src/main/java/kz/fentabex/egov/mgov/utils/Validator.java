/*
 * Both checks return false for null before matching; the IIN check requires the whole string to
 * match Constants.IIN_REGEX.
 */
package kz.fentabex.egov.mgov.utils;

import android.util.Patterns;

/**
 * Form field checks.
 */
public class Validator {

    public static boolean isvalidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidIin(String iin) {
        return iin != null && iin.matches(Constants.IIN_REGEX);
    }
}
