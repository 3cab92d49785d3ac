/*
 * Defines the string keys the app uses for extras, so a sender and its receiver name each value
 * the same way. Nearly every key is MGovApplication.PACKAGE_NAME plus ".extra." and a suffix, so
 * changing that package name changes all of them together. The class holds only constants, and no
 * two share a value; giving a stored value a new meaning needs a new constant with an unused
 * suffix.
 */
package kz.fentabex.egov.mgov.utils;

import kz.fentabex.egov.mgov.application.MGovApplication;

public class ExtrasUtils {
    /**
     * This key and EXTRA_PHONE_PAYMENT_INFO are bare words with no package prefix. They therefore
     * match any other code that uses the same literal, unlike the prefixed keys.
     */
    public static final String EXTRA_FILE_PATH = "FilePath";

    public static final String EXTRA_PHONE_PAYMENT_INFO = "PhonePaymentInfo";
    /**
     * Only the suffix after ".extra." differs between prefixed keys, so a new key needs a suffix
     * not already used in this class.
     */
    public static final String EXTRA_IS_SESSION_EXPIRED = MGovApplication.PACKAGE_NAME + ".extra.IS_SESSION_EXPIRED";

    public static final String EXTRA_FIRST_TIME = MGovApplication.PACKAGE_NAME + ".extra.FIRST_TIME";

    // Extra keys
    public static final String EXTRA_ACTIVITY_BUNDLE = MGovApplication.PACKAGE_NAME + ".extra.ACTIVITY_BUNDLE";
    public static final String EXTRA_ACTIONBAR_TITLE = MGovApplication.PACKAGE_NAME + ".extra.ACTIONBAR_TITLE";
    public static final String EXTRA_PERSON_PROFILE = MGovApplication.PACKAGE_NAME + ".extra.PERSON_PROFILE";
    public static final String EXTRA_CURRENT_USER = MGovApplication.PACKAGE_NAME + ".extra.CURRENT_USER";
    public static final String EXTRA_PERSON_PROFILE_AVATAR = MGovApplication.PACKAGE_NAME + ".extra.PERSON_PROFILE_AVATAR";

    /**
     * The GCM_ keys are separate from the plain NOTIFICATION_ID and NOTIFICATION_TYPE keys below,
     * so a value stored under one pair is not found under the other.
     */
    public static final String EXTRA_GCM_MESSAGE = MGovApplication.PACKAGE_NAME + ".extra.GCM_MESSAGE";
    public static final String EXTRA_GCM_NOTIFICATION_ID = MGovApplication.PACKAGE_NAME + ".extra.GCM_NOTIFICATION_ID";
    public static final String EXTRA_GCM_NOTIFICATION_TYPE = MGovApplication.PACKAGE_NAME + ".extra.GCM_NOTIFICATION_TYPE";
    public static final String EXTRA_NOTIFICATION_ID = MGovApplication.PACKAGE_NAME + ".extra.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TYPE = MGovApplication.PACKAGE_NAME + ".extra.NOTIFICATION_TYPE";

    public static final String EXTRA_RECEIPTS = MGovApplication.PACKAGE_NAME + ".extra.RECEIPTS";
    /**
     * The key text drops the TRANSACTION_ part of the field name and ends in ".extra.VIOLATIONS";
     * the singular EXTRA_TRANSACTION_VIOLATION likewise ends in ".extra.VIOLATION".
     */
    public static final String EXTRA_TRANSACTION_VIOLATIONS = MGovApplication.PACKAGE_NAME + ".extra.VIOLATIONS";

    /**
     * EXTRA_IIN (".extra.IIN") and EXTRA_USER_IIN (".extra.USER_IIN") are different keys, so
     * reading one never returns a value put under the other.
     */
    public static final String EXTRA_IIN = MGovApplication.PACKAGE_NAME + ".extra.IIN";
    public static final String EXTRA_RESERVATION = MGovApplication.PACKAGE_NAME + ".extra.RESERVATION";
    /**
     * The key text is ".extra.ENTITIES", without the TRANSACTION_ part of the field name.
     */
    public static final String EXTRA_TRANSACTION_ENTITIES = MGovApplication.PACKAGE_NAME + ".extra.ENTITIES";
    public static final String EXTRA_BIN = MGovApplication.PACKAGE_NAME + ".extra.BIN";
    public static final String EXTRA_TRANSACTION_VIOLATION = MGovApplication.PACKAGE_NAME + ".extra.VIOLATION";
    public static final String EXTRA_TRANSACTION_PENALTY = MGovApplication.PACKAGE_NAME + ".extra.PENALTY";
    public static final String EXTRA_TRANSACTION_PENALTIES = MGovApplication.PACKAGE_NAME + ".extra.PENALTIES";

    // electronic coupon
    public static final String EXTRA_SERVICE_ID = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_ID";
    public static final String EXTRA_GROUP_TYPE = MGovApplication.PACKAGE_NAME + ".extra.GROUP_TYPE";
    public static final String EXTRA_GROUP_NAME = MGovApplication.PACKAGE_NAME + ".extra.GROUP_NAME";
    public static final String EXTRA_TRANSACTION = MGovApplication.PACKAGE_NAME + ".extra.TRANSACTION";
    public static final String EXTRA_SERVICE_PREFIX = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_PREFIX";

    // get services
    public static final String EXTRA_COMPLETED = MGovApplication.PACKAGE_NAME + ".extra.COMPELETED";

    // inbox
    public static final String EXTRA_REQUEST_STATE = MGovApplication.PACKAGE_NAME + ".extra.REQUEST_STATE";
    /**
     * EXTRA_HAS_KNP and EXTRA_KNP, declared further down, are separate keys with the suffixes
     * HAS_KNP and KNP.
     */
    public static final String EXTRA_REQUEST_NUMBER = MGovApplication.PACKAGE_NAME + ".extra.REQUEST_NUMBER";
    public static final String EXTRA_HAS_KNP = MGovApplication.PACKAGE_NAME + ".extra.HAS_KNP";

    // file manager
    public static final String EXTRA_GET_PATH = MGovApplication.PACKAGE_NAME + ".extra.GET_PATH";
    public static final String EXTRA_GET_FILE_NAME = MGovApplication.PACKAGE_NAME + ".extra.GET_FILE_NAME";
    public static final String EXTRA_PLACE = MGovApplication.PACKAGE_NAME + ".extra.PLACE";
    // In progress
    public static final String EXTRA_ONE_INBOX_DETAIL = MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_DETAIL";
    public static final String EXTRA_SERVICE_CATEGORY_SEGMENT = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_CATEGORY_SEGMENT";
    public static final String EXTRA_SERVICE_GROUP_ID = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_GROUP_ID";
    public static final String EXTRA_SERVICE_SECTION_ID = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_SECTION_ID";
    public static final String EXTRA_SERVICE_LIST_NUMBER = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_LIST_NUMBER";

    // certificates
    public static final String EXTRA_CERTIFICATE = MGovApplication.PACKAGE_NAME + ".extra.CERTIFICATE";
    public static final String EXTRA_STATUS_REQUEST = MGovApplication.PACKAGE_NAME + ".extra.STATUS_REQUEST";

    public static final String EXTRA_CODE_READER = MGovApplication.PACKAGE_NAME + ".extra.CODE_READER";

    public static final String EXTRA_ALL_FILES = MGovApplication.PACKAGE_NAME + ".extra.ALL_FILES";
    public static final String EXTRA_SERVICE_CENTER_ADDRESS = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_CENTER_ADDRESS";
    public static final String EXTRA_SERVICE_CENTER_CODE = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_CENTER_CODE";

    /**
     * This suffix is lowercase, as are ".extra.phone_number", ".extra.operator_name" and
     * ".extra.detail_item" below. Key lookup is case-sensitive, so the uppercase spellings would
     * be different keys.
     */
    public static final String EXTRA_DETAILS = MGovApplication.PACKAGE_NAME + ".extra.details";
    public static final String EXTRA_COORDINATES = MGovApplication.PACKAGE_NAME + ".extra.COORDINATES";
    public static final String EXTRA_STYLE = MGovApplication.PACKAGE_NAME + ".extra.STYLE";
    /**
     * USER_MARKER_LAT_LNG and MARKER_LAT_LNG are distinct keys, so both positions can be carried
     * together without one overwriting the other.
     */
    public static final String EXTRA_USER_MARKER_LAT_LNG = MGovApplication.PACKAGE_NAME + ".extra.USER_MARKER_LAT_LNG";
    public static final String EXTRA_MARKER_TYPE = MGovApplication.PACKAGE_NAME + ".extra.MARKER_TYPE";
    public static final String EXTRA_MARKER_LAT_LNG = MGovApplication.PACKAGE_NAME + ".extra.MARKER_LAT_LNG";
    public static final String EXTRA_MARKER_ADDRESS = MGovApplication.PACKAGE_NAME + ".extra.MARKER_ADDRESS";

    // LICENSES
    public static final String EXTRA_LICENSES_LIST = MGovApplication.PACKAGE_NAME + ".extra.LICENSES_LIST";
    public static final String EXTRA_LICENSE_ITEM = MGovApplication.PACKAGE_NAME + ".extra.LICENSE_ITEM";
    public static final String EXTRA_VEHICLE_INSPECTION = MGovApplication.PACKAGE_NAME + ".extra.VEHICLE_INSPECTION";
    public static final String EXTRA_DEPARTURE_REQUEST = MGovApplication.PACKAGE_NAME + ".extra.DEPARTURE_REQUEST";

    /**
     * The key text repeats the EXTRA_ prefix after ".extra.". EXTRA_PHONENUMBER_CERTIFICATES,
     * EXTRA_ACTION, EXTRA_BUILDING_REQUEST and EXTRA_FORM_IDENTIFIERS follow the same pattern.
     */
    public static final String EXTRA_TAX_PAYER_INFO = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_TAX_PAYER_INFO";

    /**
     * These four fields lack the EXTRA_ prefix in their names, yet their values follow the same
     * package-plus-".extra." form as the rest.
     */
    public static final String PAIR_SECTION_CODE = MGovApplication.PACKAGE_NAME + ".extra.PAIR_SECTION_CODE";
    public static final String HIDEN_SECTIONS = MGovApplication.PACKAGE_NAME + ".extra.HIDEN_SECTIONS";
    /**
     * AVATAR is a different key from EXTRA_PERSON_PROFILE_AVATAR, and PERSONAL_PROFILE is a
     * different key from EXTRA_PERSON_PROFILE, so they never read each other's values.
     */
    public static final String AVATAR = MGovApplication.PACKAGE_NAME + ".extra.AVATAR";

    public static final String PERSONAL_PROFILE = MGovApplication.PACKAGE_NAME + ".extra.PERSONAL_PROFILE";
    public static final String EXTRA_DOC_ITEM = MGovApplication.PACKAGE_NAME + ".extra.DOC_ITEM";

    public static final String EXTRA_ADVANCED_SEARCH = MGovApplication.PACKAGE_NAME + ".extra.ADVANCED_SEARCH";

    public static final String EXTRA_IS_PAYABLE = MGovApplication.PACKAGE_NAME + ".extra.IS_PAYABLE";
    public static final String EXTRA_TAX_STRUCTURE = MGovApplication.PACKAGE_NAME + ".extra.TAX_STRUCTURE";
    public static final String EXTRA_KNP = MGovApplication.PACKAGE_NAME + ".extra.KNP";
    public static final String EXTRA_COST = MGovApplication.PACKAGE_NAME + ".extra.COST";


    /**
     * The key text is ".extra.SELECTED_MARKER_TYPE", not SELECTED_PLACE_TYPE. It is also distinct
     * from EXTRA_MARKER_TYPE, so both can be passed together.
     */
    public static final String EXTRA_SELECTED_PLACE_TYPE = MGovApplication.PACKAGE_NAME + ".extra.SELECTED_MARKER_TYPE";
    public static final String EXTRA_EMAIL = MGovApplication.PACKAGE_NAME + ".extra.EMAIL";
    public static final String EXTRA_STEP = MGovApplication.PACKAGE_NAME + ".extra.STEP";
    public static final String EXTRA_RECEIPT_CHECK = MGovApplication.PACKAGE_NAME + ".extra.RECEIPT_CHECK";
    /**
     * The PDF path and saved-name keys are prefixed and separate from the bare "FilePath" key at
     * the top of the class.
     */
    public static final String EXTRA_PDF_FILE_PATH = MGovApplication.PACKAGE_NAME + ".extra.PDF_FILE_PATH";
    public static final String EXTRA_PDF_SAVED_FILE_NAME = MGovApplication.PACKAGE_NAME + ".extra.PDF_SAVED_FILE_NAME";
    public static final String EXTRA_USER_IIN = MGovApplication.PACKAGE_NAME + ".extra.USER_IIN";


    public static final String EXTRA_MARKERS_PHARMACIES = MGovApplication.PACKAGE_NAME + ".extra.MARKERS_PHARMACIES";

    public static final String EXTRA_IS_PHONE_NUMBER = MGovApplication.PACKAGE_NAME + ".extra.IS_PHONE_NUMBER";
    public static final String EXTRA_PHONE_NUMBER = MGovApplication.PACKAGE_NAME + ".extra.phone_number";
    public static final String EXTRA_OPERATOR_NAME = MGovApplication.PACKAGE_NAME + ".extra.operator_name";

    public static final String EXTRA_DETAIL_ITEM = MGovApplication.PACKAGE_NAME + ".extra.detail_item";

    public static final String EXTRA_TOTAL_MEDICINES = MGovApplication.PACKAGE_NAME + ".extra.TOTAL_MEDICINES";
    public static final String EXTRA_MEDICINES = MGovApplication.PACKAGE_NAME + ".extra.MEDICINES";

    /**
     * The key text is only ".extra.SECTION_DATA"; the PERSONAL_DOSSIER part of the field name does
     * not appear in it.
     */
    public static final String EXTRA_PERSONAL_DOSSIER_SECTION_DATA = MGovApplication.PACKAGE_NAME + ".extra.SECTION_DATA";

    /**
     * The key text is ".extra.DATE"; the INFORMATION part of the field name is absent.
     */
    public static final String EXTRA_DATE_INFORMATION = MGovApplication.PACKAGE_NAME + ".extra.DATE";
    public static final String EXTRA_REGION_NAME = MGovApplication.PACKAGE_NAME + ".extra.REGION_NAME";
    public static final String EXTRA_PERSON_NAME = MGovApplication.PACKAGE_NAME + ".extra.PERSON_NAME";
    public static final String EXTRA_PHONENUMBER_CERTIFICATES = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_PHONENUMBER_CERTIFICATES";

    public static final String EXTRA_ACTION = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_ACTION";

    public static final String EXTRA_BUILDING_REQUEST = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_BUILDING_REQUEST";
    public static final String EXTRA_FORM_IDENTIFIERS = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_FORM_IDENTIFIERS";
}
