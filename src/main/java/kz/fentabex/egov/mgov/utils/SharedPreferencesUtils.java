/*
 * Stores the app's user, session, device and settings values in the default SharedPreferences of
 * the given Context, through pairs of static getters and setters keyed by string constants. Each
 * call fetches the default preferences again, so every method reads and writes one shared
 * key-value file, and a value written from one component is visible to the matching getter in any
 * other. Setters write with commit(), which writes synchronously and reports success; most setters
 * return that result, and a few discard it. Getters supply a default when a key is absent, mostly
 * an empty string, false or 0, while a few compute it from the clock or the locale. Some methods
 * take the key itself from the caller, and clearAll erases the whole file.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;

import kz.fentabex.egov.mgov.fragment.ChooseSignInFragment;
import kz.fentabex.egov.mgov.model.BillingHistoryTypeEnum;

/**
 * Holds no state of its own, so the class needs no instance and no setup before its methods are
 * called. commit() updates the in-memory copy before it returns, so a getter called right after a
 * setter sees the new value.
 */
public class SharedPreferencesUtils {

	/**
	 * Key strings for the signed-in person's stored details. The string value, not the constant's
	 * name, is what is saved on the device. Renaming a constant keeps existing data, but changing
	 * its string leaves the old entry behind, and the getter then returns its default.
	 */
	private final static String PREFERENCES_FIRSTNAME = "preferences_firstname";
	private final static String PREFERENCES_LASTNAME = "preferences_lastname";
	private final static String PREFERENCES_NATIONALITY_KZ = "preferences_nationality_kz";
	private final static String PREFERENCES_NATIONALITY_RU = "preferences_nationality_ru";
	private final static String PREFERENCES_PHONE_NUMBER = "preferences_phone_number";
	private final static String PREFERENCES_PASSWORD = "preferences_password";
	private final static String PREFERENCES_LEVEL = "preferences_level";
	private final static String PREFERENCES_LOGGED_IN = "preferences_logged_in";

	/**
	 * Public so other classes can pass these keys directly. Each one names a boolean flag that its
	 * isPP_ getter reads with a default of false. isSectionActive reaches every one of them except
	 * PREFERENCES_PP_PROFILE.
	 */
	public final static String PREFERENCES_PP_PROFILE = "preferences_pp_profile";
	public final static String PREFERENCES_PP_ADDRESS = "preferences_pp_address";
	public final static String PREFERENCES_PP_IDENTIFICATION_DOCUMENTS = "preferences_pp_identification_documents";
	public final static String PREFERENCES_PP_LEGAL_PARTICIPANT = "preferences_pp_legal_participant";
	public final static String PREFERENCES_PP_MARRIAGE = "preferences_pp_marriage";
	public final static String PREFERENCES_PP_SOCIAL_STATUS = "preferences_pp_social_status";
	public final static String PREFERENCES_PP_REALTY = "preferences_pp_realty";
	public final static String PREFERENCES_PP_DRIVER_LICENSE  = "preferences_pp_driver_license";
	/**
	 * The saved strings of these three keys differ from the constant names; this one is stored as
	 * preferences_pp_license. All lookups go through the constant, so only the string has to stay
	 * stable.
	 */
	public final static String PREFERENCES_PP_LICENSE_INFORMATION = "preferences_pp_license";
	public final static String PREFERENCES_PP_TRANSPORT_INFORMATION = "preferences_pp_tech_inspection";
	public final static String PREFERENCES_PP_TRANSPORT_PENALTIES_INFORMATION = "preferences_pp_transport_penalty";
	public final static String PREFERENCES_PP_DEBTOR_REGISTERS = "preferences_pp_debtor_registers";
	public final static String PREFERENCES_PP_CLINIC_ATTACHMENTS = "preferences_pp_clinic_attachments";

	/**
	 * Kept apart from PREFERENCES_PHONE_NUMBER. getPhoneNumber and setPhoneNumber use this key,
	 * and getMobileNumber and setMobileNumber use the other, so the two numbers are stored and
	 * read independently.
	 */
	private final static String PREFERENCES_PHONE_NUMBER_CITIZEN_DB = "preferences_phone_number_citizen_db";
	private final static String PREFERENCES_CODEWORD = "preferences_codeword";

	private final static String PREFERENCES_PUSH_REGISTRATION_ID = "preferences_push_registration_id";
	private final static String PREFERENCES_APP_VERSION = "preferences_app_version";
	private final static String PREFERENCES_TOKEN = "preferences_token";
	/**
	 * Saved under the string preferences_date. It holds a long that only the installation-date
	 * methods read and write, and both of them replace a non-positive value with the current time.
	 */
	private final static String PREFERENCES_INSTALATION_DATE = "preferences_date";
	private final static String PREFERENCES_IS_REGISTERED = "preferences_is_registered";
	private final static String PREFERENCES_IIN = "preferences_iin";
	private final static String PREFERENCES_PIN = "preferences_pin";
	private final static String PREFERENCES_IS_EXISTS = "preferences_is_exists";
	private final static String PREFERENCES_IMEI = "preferences_imei";
	private final static String PREFERENCES_MSISDN = "preferences_msisdn";
	private final static String PREFERENCES_APP_ID = "preferences_app_id";
	private final static String PREFERENCES_OS_VERSION = "preferences_os_version";
	private final static String PREFERENCES_SMS_STATUS = "preferences_app_sms_status";
	private final static String PREFERENCES_PUSH_STATUS = "preferences_app_push_status";
	private final static String PREFERENCES_IS_CERTIFICATED = "preferences_is_certificated";
	private final static String PREFERENCES_USER_CERTIFICATE_PATH = "preferences_user_certificate_path";
	private final static String PREFERENCES_XML_CERTIFICATE = "preferences_xml_certificate";
	/**
	 * Both of these keys hold int counters, despite the preferences_is_ prefix in their stored
	 * strings; their getters return 0 before the first write.
	 */
	private final static String PREFERENCES_HISTORY_ID = "preferences_is_history";
	private final static String PREFERENCES_NOTIFICATION_ID = "preferences_is_notification";
	private final static String PREFERENCES_REQUESTED_PLACES_TO_MAP = "preferences_requested_places_to_map";
	private final static String PREFERENCES_WELCOME_SCREEN_SHOWN = "preferences_welcome_screen_shown";
	private final static String PREFERENCES_IS_CONFIRMED = "preferences_is_confirmed";
	private final static String PREFERENCES_SERVICE_SSO = "preferences_service_sso";
	private final static String PREFERENCES_IS_ENABLED = "preferences_is_enabled";
	private final static String PREFERENCES_LANGUAGE = "preferences_language";
	private final static String PREFERENCES_BILLING_HISTORY_FILTER = "preferences_billing_history_filter";
	private final static String PREFERENCES_BILLING_START_DATE = "preferences_billing_start_date";
	private final static String PREFERENCES_BILLING_END_DATE = "preferences_billing_end_date";
	private final static String PREFERENCES_LOCATION_DATE = "preferences_location_date";
	private final static String PREFERENCES_IMAGE = "preferences_image";
	private final static String PREFERENCES_LAST_MAP_UPDATE = "preferences_last_map_update";
	private final static String PREFERENCES_LOGGED_AS_GUEST = "preferences_logged_as_guest";
	private final static String PREFERENCES_LANGUAGE_CHOSEN = "preferences_language_chosen";
	private final static String PREFERENCES_SIGN_IN_PROCESS = "preferences_sign_in_process";
	private final static String PREFERENCES_PD_SHUTDOWN = "preferences_pd_shutdown";

	/**
	 * Returns false until setPD_IsShutdown has stored true, because a missing key yields the
	 * default.
	 */
	public static boolean isPD_Shutdown(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCES_PD_SHUTDOWN, false);
	}

	/**
	 * Writes with commit() and returns its result, which is false if the file could not be
	 * written. The call blocks the calling thread until the write finishes, and every boolean
	 * setter below follows the same pattern.
	 */
	public static boolean setPD_IsShutdown(Context context,
			boolean shouldBeShutdonw) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PD_SHUTDOWN, shouldBeShutdonw).commit();

	}

	/**
	 * Defaults to false, so a fresh install or a cleared file reads as not registered.
	 */
	public static boolean isRegistered(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_IS_REGISTERED, false);

	}

	/**
	 * Writes only the registration flag; the confirmation flag under PREFERENCES_IS_CONFIRMED is a
	 * separate entry, and this call does not change it.
	 */
	public static boolean setRegistered(Context context, boolean confirmed) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_IS_REGISTERED, confirmed).commit();

	}

	/**
	 * Returns an empty string, not null, when nothing is stored, so callers detect a missing value
	 * with isEmpty().
	 */
	public static String getMsisdn(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_MSISDN, "");
	}

	/**
	 * Passing null makes the SharedPreferences editor remove the key, so getMsisdn returns its
	 * empty default again; the other string setters here behave the same way.
	 */
	public static boolean setMsisdn(Context context, String msisdn) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_MSISDN, msisdn).commit();
	}

	/**
	 * Returns an empty string when absent. setShouldShowRate also writes this same key, so this
	 * getter returns whichever of the two setters ran last.
	 */
	public static String getIin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_IIN, "");
	}

	public static boolean setIin(Context context, String iin) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_IIN, iin).commit();
	}

	/**
	 * Returns an empty string until setPin stores a value.
	 */
	public static String getPin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_PIN, "");
	}

	public static boolean setPin(Context context, String pin) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_PIN, pin).commit();

	}

	/**
	 * Reads PREFERENCES_PHONE_NUMBER, not the key used by getPhoneNumber, so the two getters can
	 * return different numbers.
	 */
	public static String getMobileNumber(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_PHONE_NUMBER, "");

	}

	public static boolean setMobileNumber(Context context, String phoneNumber) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_PHONE_NUMBER, phoneNumber).commit();

	}

	/**
	 * Returns the stored string as written, with an empty string as the default.
	 */
	public static String getPassword(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_PASSWORD, "");

	}

	public static boolean setPassword(Context context, String password) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_PASSWORD, password).commit();

	}

	/**
	 * Returns an empty string until setCodeword runs or after clearAll.
	 */
	public static String getCodeword(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_CODEWORD, "");

	}

	public static boolean setCodeword(Context context, String codeword) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_CODEWORD, codeword).commit();

	}

	/**
	 * Returns an empty string when no token is stored, so an empty result and a missing token look
	 * the same to callers.
	 */
	public static String getToken(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_TOKEN, "");

	}

	public static boolean setToken(Context context, String token) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_TOKEN, token).commit();

	}

	/**
	 * Stores the level as a string under PREFERENCES_LEVEL, replacing any earlier value.
	 */
	public static boolean setLevel(Context context, String value) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_LEVEL, value).commit();

	}

	/**
	 * First and last names sit under separate keys, and each returns an empty string until its own
	 * setter runs.
	 */
	public static String getFirstName(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_FIRSTNAME, "");

	}

	public static boolean setFirstName(Context context, String firstName) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_FIRSTNAME, firstName).commit();

	}

	public static String getLastName(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_LASTNAME, "");

	}

	public static boolean setLastName(Context context, String lastName) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_LASTNAME, lastName).commit();

	}

	// Nationality
	public static String getNationalityRu(Context context) {

		// The Russian and Kazakh values are kept under two separate keys. Setting one leaves the
		// other unchanged, and each getter returns an empty string until its own setter runs.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_NATIONALITY_RU, "");

	}

	public static boolean setNationalityKz(Context context, String nationality) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_NATIONALITY_KZ, nationality).commit();

	}

	public static String getNationalityKz(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_NATIONALITY_KZ, "");

	}

	public static boolean setNationalityRu(Context context, String nationality) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_NATIONALITY_RU, nationality).commit();

	}

	// service status
	public static boolean isServiceSSORunning(Context context) {

		// Defaults to false. The flag persists across process restarts, so it reflects only the
		// last value written, not a live check of anything.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_SERVICE_SSO, false);

	}

	public static boolean setServiceSSORunning(Context context, boolean runned) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_SERVICE_SSO, runned).commit();
	}

	/**
	 * Writes its argument under the PREFERENCES_IIN key, the same entry that setIin writes, and
	 * returns the commit() result.
	 */
	public static boolean setShouldShowRate(Context context, String iin) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_IIN, iin).commit();
	}

	/**
	 * Every isPP_ getter defaults to false, so a section counts as inactive until its setter has
	 * stored true.
	 */
	public static boolean isPP_PROFILE(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_PROFILE, false);
	}

	/**
	 * The profile flag is read only through isPP_PROFILE, because isSectionActive has no index
	 * that maps to it.
	 */
	public static boolean setPP_PROFILE(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_PROFILE, is).commit();
	}

	public static boolean isPP_ADDRESS(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_ADDRESS, false);
	}

	public static boolean setPP_ADDRESS(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_ADDRESS, is).commit();
	}

	public static boolean isPP_IDENTIFICATION_DOCUMENTS(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_IDENTIFICATION_DOCUMENTS, false);
	}

	public static boolean setPP_IDENTIFICATION_DOCUMENTS(Context context,
			boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_IDENTIFICATION_DOCUMENTS, is)
				.commit();
	}

	public static boolean isPP_LEGAL_PARTICIPANT(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_LEGAL_PARTICIPANT, false);
	}

	public static boolean setPP_LEGAL_PARTICIPANT(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_LEGAL_PARTICIPANT, is).commit();
	}

	public static boolean isPP_MARRIAGE(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_MARRIAGE, false);
	}

	public static boolean setPP_MARRIAGE(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_MARRIAGE, is).commit();
	}

	public static boolean isPP_SOCIAL_STATUS(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_SOCIAL_STATUS, false);
	}

	public static boolean setPP_SOCIAL_STATUS(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_SOCIAL_STATUS, is).commit();
	}

	public static boolean isPP_REALTY(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_REALTY, false);
	}

	public static boolean setPP_REALTY(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_REALTY, is).commit();
	}

	public static boolean isPP_DRIVER_LICENSE(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_DRIVER_LICENSE, false);
	}

	public static boolean setPP_DRIVER_LICENSE(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_DRIVER_LICENSE, is).commit();
	}

	public static boolean isPP_LICENSE_INFORMATION(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_LICENSE_INFORMATION, false);
	}

	public static boolean setPP_LICENSE_INFORMATION(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_LICENSE_INFORMATION, is).commit();
	}

	public static boolean isPP_TRANSPORT_INFORMATION(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_TRANSPORT_INFORMATION, false);
	}

	public static boolean setPP_TRANSPORT_INFORMATION(Context context,
			boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_TRANSPORT_INFORMATION, is).commit();
	}

	public static boolean isPP_TRANSPORT_PENALTIES_INFORMATION(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_TRANSPORT_PENALTIES_INFORMATION,
						false);
	}

	public static boolean setPP_TRANSPORT_PENALTIES_INFORMATION(
			Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_TRANSPORT_PENALTIES_INFORMATION, is)
				.commit();
	}

	public static boolean isPP_DEBTOR_REGISTERS(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_DEBTOR_REGISTERS, false);
	}

	public static boolean setPP_DEBTOR_REGISTERS(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_DEBTOR_REGISTERS, is).commit();
	}

	public static boolean isPP_CLINIC_ATTACHMENTS(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PP_CLINIC_ATTACHMENTS, false);
	}

	public static boolean setPP_CLINIC_ATTACHMENTS(Context context, boolean is) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PP_CLINIC_ATTACHMENTS, is).commit();
	}

	/**
	 * Defaults to false, so after clearAll the user reads as logged out.
	 */
	public static boolean isLoggedIn(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_LOGGED_IN, false);

	}

	public static boolean setLoggedIn(Context context, boolean loggedIn) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_LOGGED_IN, loggedIn).commit();

	}

	/**
	 * Returns an empty string while no registration id has been stored.
	 */
	public static String getPushRegistrationId(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				PREFERENCES_PUSH_REGISTRATION_ID,
				"");
	}

	public static boolean setPushRegistrationId(Context context,
			String pushRegistrationId) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_PUSH_REGISTRATION_ID, pushRegistrationId)
				.commit();
	}

	/**
	 * Returns 0 when no version has been stored, so 0 stands for the unset case.
	 */
	public static int getAppVersion(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				PREFERENCES_APP_VERSION, 0);

	}

	public static boolean setAppVersion(Context context, int appVersion) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(PREFERENCES_APP_VERSION, appVersion).commit();

	}

	/**
	 * Defaults to false until setEnabled stores true.
	 */
	public static boolean isEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_IS_ENABLED, false);
	}

	public static boolean setEnabled(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_IS_ENABLED, value).commit();
	}

	// installation date

	public static long getInstalationDate(Context context) {

		// Reading with a default of 0 lets the check below catch both a missing key and a stored
		// non-positive value.
		long installationDate = PreferenceManager
				.getDefaultSharedPreferences(context).getLong(
						PREFERENCES_INSTALATION_DATE, 0);

		// The substituted time is returned but not saved. Until setInstalationDate runs, each call
		// returns a new value from DateUtils rather than a fixed date.
		if (installationDate <= 0) {

			installationDate = DateUtils.getCurrentUnformattedDate();

		}

		return installationDate;

	}

	public static boolean setInstalationDate(Context context,
			long installationDate) {

		// An argument of 0 or below is replaced before saving, so such a value is never written as
		// given, and later reads do not fall back to the current time.
		if (installationDate <= 0) {

			installationDate = DateUtils.getCurrentUnformattedDate();

		}

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(PREFERENCES_INSTALATION_DATE, installationDate)
				.commit();

	}

	// app id and imei

	public static String getAppId(Context context) {

		// Returns an empty string until setAppId stores a value.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_APP_ID, "");
	}

	public static boolean setAppId(Context context, String appId) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_APP_ID, appId).commit();

	}

	/**
	 * Returns only what setImei stored, with an empty string as the default; nothing here queries
	 * the device.
	 */
	public static String getImei(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_IMEI, "");
	}

	public static boolean setImei(Context context, String imei) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_IMEI, imei).commit();

	}

	/**
	 * Returns the stored string, or an empty string if none was saved.
	 */
	public static String getOsVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_OS_VERSION, "");

	}

	public static boolean setOsVersion(Context context, String value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_OS_VERSION, value).commit();

	}

	/**
	 * Unlike most flags here, this one defaults to true. SMS counts as enabled until false is
	 * stored, and clearAll brings it back to enabled.
	 */
	public static boolean isSmsEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_SMS_STATUS, true);

	}

	public static boolean setSmsEnabled(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_SMS_STATUS, value).commit();

	}

	/**
	 * Also defaults to true, so push counts as enabled on a fresh install or after clearAll.
	 */
	public static boolean isPushEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_PUSH_STATUS, true);

	}

	public static boolean setPushEnabled(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_PUSH_STATUS, value).commit();

	}

	/**
	 * Defaults to false when the key has never been written.
	 */
	public static boolean getIsExists(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_IS_EXISTS, false);
	}

	public static boolean setIsExists(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_IS_EXISTS, value).commit();

	}

	/**
	 * Returns the stored certificate text, or an empty string when none is saved.
	 */
	public static String getXmlCertificate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_XML_CERTIFICATE, "");
	}

	public static boolean setXmlCertificate(Context context, String value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_XML_CERTIFICATE, value).commit();

	}

	/**
	 * Defaults to false, and is independent of whether getXmlCertificate or getCertificatePath
	 * return anything.
	 */
	public static boolean getIsCertificated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_IS_CERTIFICATED, false);

	}

	public static boolean setIsCertificated(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_IS_CERTIFICATED, value).commit();
	}

	/**
	 * Defaults to false until setRequestedPlacesToMap stores true.
	 */
	public static boolean isRequestedPlacesToMap(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_REQUESTED_PLACES_TO_MAP, false);

	}

	public static boolean setRequestedPlacesToMap(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_REQUESTED_PLACES_TO_MAP, value).commit();
	}

	/**
	 * Defaults to false, so the welcome screen counts as not shown on a fresh install or after
	 * clearAll.
	 */
	public static boolean isWelcomeScreenShown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_WELCOME_SCREEN_SHOWN, false);
	}

	public static boolean setWelcomeScreenShown(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_WELCOME_SCREEN_SHOWN, value).commit();
	}

	/**
	 * Kept separate from the registration flag, and defaults to false.
	 */
	public static boolean isConfirmed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_IS_CONFIRMED, false);

	}

	public static boolean setisConfirmed(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_IS_CONFIRMED, value).commit();

	}

	/**
	 * Returns 0 before any write. This class only reads and writes the raw int, so any counting is
	 * left to the caller.
	 */
	public static int getNotificationId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				PREFERENCES_NOTIFICATION_ID, 0);

	}

	public static boolean setNotificationId(Context context, int value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(PREFERENCES_NOTIFICATION_ID, value).commit();
	}

	/**
	 * Returns 0 until setHistoryId stores a value.
	 */
	public static int getHistoryId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				PREFERENCES_HISTORY_ID, 0);

	}

	public static boolean setHistoryId(Context context, int value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(PREFERENCES_HISTORY_ID, value).commit();
	}

	// maps a personal dossier section index to its stored flag
	public static boolean isSectionActive(
			int actionFlag, Context context) {

		// Index 0 starts at the address flag, not the profile flag. For example, 5 reads the
		// realty flag and 11 reads the clinic-attachments flag.
		switch (actionFlag) {

		case 0:
			return isPP_ADDRESS(context);

		case 1:
			return isPP_IDENTIFICATION_DOCUMENTS(context);

		case 2:
			return isPP_LEGAL_PARTICIPANT(context);

		case 3:
			return isPP_MARRIAGE(context);

		case 4:
			return isPP_SOCIAL_STATUS(context);
			
		case 5:
			return isPP_REALTY(context);

		case 6:
			return isPP_DRIVER_LICENSE(context);
			
		case 7:
			return isPP_LICENSE_INFORMATION(context);

		case 8:
			return isPP_TRANSPORT_INFORMATION(context);

		case 9:
			return isPP_TRANSPORT_PENALTIES_INFORMATION(context);

		case 10:
			return isPP_DEBTOR_REGISTERS(context);

		case 11:
			return isPP_CLINIC_ATTACHMENTS(context);

		// Any index outside 0 to 11, negatives included, reports the section as inactive rather
		// than throwing.
		default:
			return false;
		}
	}

	/**
	 * Uses the caller's serviceName as the raw key in the same file as every constant above. A
	 * name equal to one of those key strings would overwrite that entry with a boolean.
	 */
	public static boolean setServiceInfoShowned(Context context,
			String serviceName, boolean shown) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(serviceName, shown).commit();

	}

	/**
	 * Returns false for a name that was never stored. If the name holds a value of another type,
	 * SharedPreferences throws ClassCastException instead.
	 */
	public static boolean serviceShowned(Context context, String serviceName) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(serviceName, false);
	}

	/**
	 * Discards the result of commit(), so the caller cannot tell whether the write succeeded.
	 */
	public static void setLanguage(Context context, String lang) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_LANGUAGE, lang).commit();
	}

	public static String getLanguage(Context context) {
		// The fallback is read from the JVM default locale on every call. Until setLanguage stores
		// a code, the result follows the device language, for example ru on a device set to
		// Russian.
		String parameter = Locale.getDefault().getLanguage();
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				PREFERENCES_LANGUAGE, parameter);
	}

	/**
	 * Returns an empty string when no path has been stored.
	 */
	public static String getCertificatePath(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_USER_CERTIFICATE_PATH, "");
	}

	public static void setCertificatePath(Context context, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_USER_CERTIFICATE_PATH, value).commit();
	}

	/**
	 * Stores the enum's toString() text. A null filter throws NullPointerException before anything
	 * is written.
	 */
	public static void setBillingHistoryFilter(Context context,
			BillingHistoryTypeEnum bhte) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_BILLING_HISTORY_FILTER, bhte.toString())
				.commit();
	}

	/**
	 * The default is built with the same toString() call the setter uses, so when nothing is
	 * stored the result equals ALL's text.
	 */
	public static String getBillingHistoryFilter(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_BILLING_HISTORY_FILTER,
						BillingHistoryTypeEnum.ALL.toString());
	}

	/**
	 * Reads PREFERENCES_PHONE_NUMBER_CITIZEN_DB, with an empty string as the default.
	 */
	public static String getPhoneNumber(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_PHONE_NUMBER_CITIZEN_DB, "");

	}

	public static boolean setPhoneNumber(Context context, String phoneNumber) {

		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_PHONE_NUMBER_CITIZEN_DB, phoneNumber).commit();

	}

	/**
	 * Discards the commit() result, as does setBillingEndDate.
	 */
	public static void setBillingStartDate(Context context, long date) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(PREFERENCES_BILLING_START_DATE, date).commit();
	}

	/**
	 * The default is computed from the caller's date rather than stored. A stored value always
	 * wins, and the argument matters only when none exists.
	 */
	public static long getBillingStartDate(Context context, long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// Calendar.add moves back one calendar year and keeps the time of day. The span is
		// 31,536,000,000 ms for a 365-day year or 31,622,400,000 ms when it crosses a leap day,
		// and a day missing in the earlier year is moved to the last valid day of that month.
		c.add(Calendar.YEAR, -1);
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				PREFERENCES_BILLING_START_DATE, c.getTimeInMillis());
	}

	public static void setBillingEndDate(Context context, long date) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(PREFERENCES_BILLING_END_DATE, date).commit();
	}

	/**
	 * While no end date is stored, the default is the current time, taken again on each call.
	 * Paired with getBillingStartDate given System.currentTimeMillis(), the default window is the
	 * year ending now.
	 */
	public static long getBillingEndDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				PREFERENCES_BILLING_END_DATE, System.currentTimeMillis());
	}

	/**
	 * Unlike the other string getters, this returns null rather than an empty string when nothing
	 * is stored, so callers must check for null.
	 */
	public static String getLocationDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_LOCATION_DATE, null);
	}

	public static boolean setLocationDate(Context context, String token) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_LOCATION_DATE, token).commit();
	}

	/**
	 * Stores the avatar string as given, replacing any earlier one.
	 */
	public static boolean setNewAvatar(Context context, String avatar) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_IMAGE, avatar).commit();
	}

	public static String getNewAvatar(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_IMAGE, "");

	}
	
	public static boolean setLastMapUpdateDate(Context context, long date) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(PREFERENCES_LAST_MAP_UPDATE, date).commit();
	}
	
	/**
	 * Returns 0 when no update time has been stored.
	 */
	public static long getLastMapUpdateDate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				PREFERENCES_LAST_MAP_UPDATE, 0);
	}
	
	public static boolean setLoggedAsGuest(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_LOGGED_AS_GUEST, value).commit();
	}
	
	/**
	 * Defaults to false until setLoggedAsGuest stores true.
	 */
	public static boolean getLoggedAsGuest(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_LOGGED_AS_GUEST, false);
	}
	
	/**
	 * This flag is stored apart from the language code, so setLanguage does not set it.
	 */
	public static boolean getLanguageChosen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREFERENCES_LANGUAGE_CHOSEN, false);
	}
	
	public static boolean setLanguageChosen(Context context, boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREFERENCES_LANGUAGE_CHOSEN, value).commit();
	}
	
	/**
	 * Stores the constant's toString(), which getChoosedSignIn parses back with valueOf. The pair
	 * round-trips only while toString() returns the constant's name, and a null value throws
	 * before anything is written.
	 */
	public static boolean setSignInProcess(Context context, ChooseSignInFragment.SignInProcess value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCES_SIGN_IN_PROCESS, value.toString()).commit();
	}
	
	public static ChooseSignInFragment.SignInProcess getChoosedSignIn(Context context) {
		// Falls back to SIGN_WITH_LOGIN when nothing is stored. A stored string that matches no
		// constant makes valueOf throw IllegalArgumentException.
		return ChooseSignInFragment.SignInProcess.valueOf(
				PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFERENCES_SIGN_IN_PROCESS, 
						ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN.toString()));
	}
	
	/**
	 * Uses the section string directly as the key, and returns 0 when that key has never been
	 * written.
	 */
	public static long getPersonalDossierSectionUpdateDate(Context context,
			String section) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getLong(section, 0);
	}
	
	/**
	 * Takes the date before the section, the reverse of setPersonalDossierSectionUpdateDateFlag's
	 * parameter order after context.
	 */
	public static boolean setPersonalDossierSectionUpdateDate(Context context,
			long date, String section) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(section, date).commit();
	}
	
	public static boolean isPersonalDossierSectionDateUpdated(Context context,
			String section) {
		// Reads a boolean under the same caller-given key scheme as the date methods. A key
		// holding a long cannot be read here, because SharedPreferences throws ClassCastException
		// on a type mismatch, so flag callers and date callers need distinct section strings.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(section, false);
	}
	
	public static boolean setPersonalDossierSectionUpdateDateFlag(Context context,
			boolean updated, String section) {
		// Writes a boolean under the section key, replacing whatever was stored there, including a
		// long of the same name.
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(section, updated).commit();
	}
	
	public static void clearAll(Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		// clear() empties the whole default preferences file once committed. Afterwards the SMS
		// and push flags read true again, and the language falls back to the locale.
		editor.clear();
		// commit() applies the clear synchronously, and its boolean result is discarded.
		editor.commit();
	}
}
