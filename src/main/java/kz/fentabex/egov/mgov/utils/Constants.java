package kz.fentabex.egov.mgov.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.net.URI;
import java.net.URISyntaxException;

import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

/**
 * Constants to be used throughout application
 */
public class Constants {
    /** URI number */
    public static final String URI_NUMBER = "tel:1414";

    /** Intent finish action */
    public static final String INTENT_ACTION_FINISH = "finish";

    /** Project ID */
    public static final String PROJECT_ID = "YOUR_PROJECT_ID";

    public static final String SERVICE_INFO_SUFIX = "_info_showned";

    public static final String OTP_IDP_URL = System.getProperty("mgov.host", "https://idp.egov.kz") + "/idp/login";

    public static final String WEB_REGISTER_URL = "http://www.egov.kz";

    /** Regular expressions */
    public static final String IIN_REGEX = "^[0-9]{12}";

    public static final boolean LOGS_AND_DEV_SECTION = true;

    public static final boolean CRYPTOPROVIDER_NEW = true;

    public static final String IIN_CUSTOM_REGEX = "^[0-9]{4} [0-9]{4} [0-9]{4}$";

    /**
     * 6 to 17 letters or digits in either case, e.g. "ABC123".
     */
    public static final String VIN_REGEX = "^[a-zA-Z0-9]{6,17}$";

    /**
     * Digit groups of 2-3-3-3 separated by dashes, e.g. "01-234-567-890".
     */
    public static final String CADASTRAL_REGEX = "^[0-9]{2}-[0-9]{3}-[0-9]{3}-[0-9]{3}$";

    /**
     * Landline format with a four-digit code in parentheses, e.g. "(7172) 12-34-56".
     */
    public static final String PHONE_NUMBER_REGEX = "^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$";

    /**
     * Mobile format with a three-digit code in parentheses, e.g. "(701) 123-45-67".
     */
    public static final String MOBILE_PHONE_NUMBER_REGEX = "^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$";

    /**
     * Up to ten integer digits, possibly none, then exactly one decimal digit: "150.5" and ".5"
     * match, "150" does not.
     */
    public static final String AMOUNT_REGEX1 = "(^([0-9]{0,10}))(\\.[0-9]{1})$";

    /**
     * Same as AMOUNT_REGEX1 but with exactly two decimals, e.g. "150.25"; "150.5" does not match.
     */
    public static final String AMOUNT_REGEX2 = "(^([0-9]{0,10}))(\\.[0-9]{2})$";

    /**
     * Matches every non-digit, so replaceAll with "" turns "(701) 123-45-67" into "7011234567".
     */
    public static final String PHONE_NUMBER_INVERSE_REGEX = "[^0-9]";

    /**
     * Anchored only at the start. String.matches still demands exactly 11 digits, but Matcher.find
     * accepts any input that begins with 11 digits.
     */
    public static final String MSISDN_VALID_SIZE_REGEX = "^[0-9]{11}";

    /** Personal Dossier Success Section Code */
    public static final int PROFILE_SUCCESS_SECTION_CODE = 100;

    /** Personal Dossier Unavailable Data Section Code */
    public static final int PROFILE_UNAVAILABLE_DATA_SECTION_CODE = 101;

    /** Personal Dossier Disabled Section Code */
    public static final int PROFILE_DISABLED_SECTION_CODE = 102;

    /** Personal Dossier No Permissions Code */
    public static final int PROFILE_NO_PERMISSIONS_CODE = 103;

    /** Personal Dossier Ivalid IIN Code */
    public static final int PROFILE_IIN_BIN_INVALID_CODE = 104;

    /** Personal Dossier Unavailable IIN Code */
    public static final int PROFILE_IIN_BIN_UNAVAILABLE_CODE = 105;

    /** Personal Dossier Unsubscribed Section Code */
    public static final int PROFILE_UNSUBSCRIBED_SECTION_CODE = 106;

    /** Personal Dossier User Resource Unavailable */
    public static final int PROFILE_UNAVAILABLE_CODE = 107;

    /** Personal Dossier Not Deleted File */
    public static final int PROFILE_UNDELETED_DATA_CODE = 108;

    /** Personal Dossier File Unavailable */
    public static final int PROFILE_FILE_UNAVAILABLE_CODE = 109;

    /** Personal Dossier Exception Code */
    public static final int PROFILE_EXCEPTION_CODE = 110;

    /** Personal Dossier Unacceptable Avatar Size */
    public static final int PROFILE_UNACCEPTABLE_AVATAR_SIZE_CODE = 111;

    /** Personal Dossier Duplicated line */
    public static final int PROFILE_DUPLICATED_LINE = 131;

    /** Personal Dossier Update data in progress */
    public static final String PERSONAL_DOSSIER_UPDATE_DATA_IN_PROGRESS = "IN_PROGRESS";

    /** Personal Dossier Update data successful */
    public static final String PERSONAL_DOSSIER_UPDATE_DATA_SUCCESS = "SUCCESS";

    /** Personal Dossier Update data failure */
    public static final String PERSONAL_DOSSIER_UPDATE_DATA_FAILURE = "ERROR";

    /** Personal Dossier Update data skipped */
    public static final String PERSONAL_DOSSIER_UPDATE_DATA_SKIPPED = "SKIPPED";

    /** Tab id key */
    public static final String ID_TAB = "idTab";

    /** Default IIN size */
    public static final int DEFAULT_IIN_SIZE = 12;

    /** Default Error Code */
    public static final String ERROR_CODE = "0";

    /** Default Error message */
    public static final String DEFAULT_UNSPECIFIED_ERROR_MESSAGE = "An unspecified error has occurred.";

    /**
     * These final booleans are compile-time constants: javac drops branches guarded by a false
     * flag and inlines the values into reading classes, so changing one needs a full rebuild.
     */
    public static final boolean TEST_VERSION = false;
    public static final boolean ONLY_APPROVED_SERVICES = false;
    public static final boolean DEBUG_MODE = false;

    /** Default Error 400*/
    public static int BAD_REQUEST = 400;
    /** Default Error 401*/
    public static int UNAUTHORIZED = 401;
    /** Default Error 402*/
    public static int PAYMENT_REQUIRED = 402;
    /** Default Error 403*/
    public static int FORBIDDEN = 403;

    /** Default Guest IIN */
    public static final String GUEST_DEFAULT_IIN = "999999999999";

    public static final String PIN_SERVICE_REQUEST_ID = "12345678";

    public static final String SSO_HEADER_NAME = "X-Egov-Mobile-Sso";
    public static final String SECURITY_HEADER_NAME = "code";

    public static final String OPERATIVE_SYSTEM_NAME = "ANDROID";

    /** Debug Tag */
    public static final String DEBUG_TAG = "MGOV";
    public static final String LOGIN_STATISTICS_DEBUG_TAG = "Statistics event";

    /** Server connection timeout */
    public static final int CONNECTION_TIME_OUT = 60000;

    /** Connection timed out code */
    public static final int CONNECTION_TIMED_OUT_CODE = 2000;

    /** Server socket timeout */
    public static final int SOCKET_TIME_OUT = 60000;

    /** Socket timed out code */
    public static final int SOCKET_TIMED_OUT_CODE = 1000;

    /** Date formats */
    public static final String DATE_FORMAT = "dd-MM-yyyy";

    public static final String DATE_FORMAT_COMPLETE_INFORMATION = "dd.MM.yyyy HH:mm:ss";

    /**
     * Z writes the zone offset without a colon, e.g. "+0600".
     */
    public static final String DATE_FORMAT_SERVER_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * MMMM gives the full month name in the formatter's locale.
     */
    public static final String DATE_FORMAT_HUMAN_READABLE = "dd MMMM, yyyy";

    public static final String DATE_FORMAT_PAY_DETAILS = "dd-MM-yyyy | HH:mm";

    public static final String SIMPLE_DATE_FORMAT = "d MMM yyyy";

    /** Application version */
    public static final float APP_VERSION = 3f;

    /** Icon ids and positions */
    public static final int ICN_AVAILABLE_SERVICES_ID = 0;
    /**
     * IDs and positions are independent values. ICN_DEV_ID and ICN_SERVICES_ID share 13, so one
     * switch cannot have separate cases for both.
     */
    public static final int ICN_ONLINE_SERVICES_ID = 1;
    public static final int ICN_DEV_ID = 13;
    public static final int ICN_SERVICES_ID = 13;
    public static final int ICN_POPULAR_SERVICES_ID = 14;
    public static final int ICN_DEV_POS = 13;
    public static final int ICN_ONLINE_SERVICES_POS = 1;

    /** Button loader */
    public static final String BUTTON_LOADER = "http://schemas.android.com/apk/res/android";

    /** Google maps path and params */
    public static final String GOOGLE_MAPS_DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json?origin=%1.6f,%1.6f&destination=%1.6f,%1.6f&sensor=false";

    /** URLs */
    public static final String HOST;
    /**
     * Each of these is assigned exactly once, in the static initializer below.
     */
    public static final String SERVICES_HOST;
    public static final String YEARS_LIST_HOST;
    public static final String VIOLATIONS_HOST;
    public static final String REQUEST_STATUS_HOST;
    public static final String PAYMENT_HOST;

    /**  Logs a server response to Crashlytics */
    public static void logApiLytics (int status_code, String method, String url, String response) {
        // The status text becomes the Crashlytics log tag, and the method, URL and body become the
        // message.
        logCrashLytics("server status: " + status_code, "METHOD: " + method + "\nURL: " + url + "\nRESPONSE: " + response);
    }

    /**  Debug message logging, does nothing */
    public static void logMessage (String msg) {
    }

    /**  Logs a message and an exception to Crashlytics */
    public static void logCrashLytics (String msg, String ex) {
        Crashlytics.log(Log.ERROR, msg, ex);
        // A new Throwable is recorded as a non-fatal report, so its stack trace points here rather
        // than at the failing call.
        Crashlytics.logException(new Throwable(msg));
    }

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    static {
        // Runs once at class load, before any reader sees the fields. When the branch is taken,
        // the four status codes become the 9xx values, which is why those fields are not final.
        if ("https://m.egov.kz".equals(UrlEnum.HTTP_GW_BASE_PATH.get())) {
            BAD_REQUEST = 900;
            UNAUTHORIZED = 901;
            PAYMENT_REQUIRED = 902;
            FORBIDDEN = 903;
        }

        // Each value is copied from UrlEnum once at class load. HOST and SERVICES_HOST get a
        // trailing slash; the other paths are used exactly as UrlEnum returns them.
        HOST = UrlEnum.HTTP_GW_BASE_PATH.get() + "/";
        SERVICES_HOST = UrlEnum.SERVICES_BASE_PATH.get() + "/";
        YEARS_LIST_HOST = UrlEnum.YEARS_LIST_PATH.get();
        // Built on the services base path and ends in a slash.
        VIOLATIONS_HOST = UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/";
        REQUEST_STATUS_HOST = UrlEnum.REQUEST_STATES_PATH.get();
        PAYMENT_HOST = UrlEnum.PAYMENT_HOST.get();
    }

}
