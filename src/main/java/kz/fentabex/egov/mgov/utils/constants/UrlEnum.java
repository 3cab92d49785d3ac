/*
 * Builds the app's server endpoint URLs as enum constants whose values are fixed once, at class
 * initialization, by joining a parent constant's value with a path suffix. Because of this,
 * changing a base such as the gateway host moves every constant chained from it. Hosts come from
 * the mgov.host system property with literal fallbacks, and the service, SSO, cabinet, inbox and
 * storage groups chain off them. Many values are String.format templates whose %s or %d slots the
 * caller fills through get(args), in the order they appear after all parents are joined. Two
 * static helpers check a service code against ServicePrefixEnum and check whether the gateway host
 * is the production default.
 */
package kz.fentabex.egov.mgov.utils.constants;

public enum UrlEnum {

    /**
     * Google API for geolocation
     */
    GOOGLE_PATH_GEO_LOCATION_API("http://maps.googleapis.com/maps/api/directions/xml"),

    /**
     * HOST
     */
    HTTP_GW_BASE_PATH(System.getProperty("mgov.host", "https://m.egov.kz")),

    /**
     * Like HTTP_GW_BASE_PATH, this is resolved from the mgov.host system property and falls back
     * to its own literal only when the property is unset. The lookup happens once, when the enum
     * initializes, so setting the property later changes no constant.
     */
    HTTP_GW_BASE_PATH_MY(System.getProperty("mgov.host", "https://my.egov.kz")),

    /**
     * Geo locations
     */
    GEO_HOST_KZ(HTTP_GW_BASE_PATH, "/geo/place/kz?ticket="),
    /**
     * The value ends in an empty ticket= query with no placeholder, so the ticket has to be
     * appended to the result rather than passed to get().
     */
    GEO_HOST_RU(HTTP_GW_BASE_PATH, "/geo/place/ru?ticket="),

    /**
     * Service Gateway
     */
    SERVICES_BASE_PATH(HTTP_GW_BASE_PATH, "/e-services"),
    /**
     * MobileSSO
     */
    MOBILE_SSO(HTTP_GW_BASE_PATH, "/mobilev2sso"),
    /**
     * MOBILE_SSO must be declared above this line, because the compiler rejects a forward
     * reference to an enum constant by simple name, and the parent's value must exist when this
     * constructor reads it.
     */
    GET_LOGIN_XML(MOBILE_SSO, "/login/xmlgen"),
    GENERATE_TOKEN_BY_EDS(MOBILE_SSO, "/login/eds"),
    CHANGE_EMAIL(HTTP_GW_BASE_PATH, "/pc-email"),
    GEO(HTTP_GW_BASE_PATH, "/geo"),
    GENERATE_TOKEN(MOBILE_SSO, "/login/password"),
    GENERATE_LOGIN_OTP(MOBILE_SSO, "/login/otp/send"),
    VALIDATE_LOGIN_OTP(MOBILE_SSO, "/login/otp/validate"),
    /**
     * get(ticket) fills the single %s; get() with no arguments returns the template with the
     * literal %s still in it.
     */
    LOGIN_STATISTICS(HTTP_GW_BASE_PATH, "/login-statistic?ticket=%s"),
    /**
     * Private cabinet
     */
    PRIVATE_CABINET_BASE_PATH(HTTP_GW_BASE_PATH, "/pc-adapter"),
    PRIVATE_CABINET_SETTINGS(HTTP_GW_BASE_PATH, "/pc-settings"),
    PRIVATE_CABINET_SETTINGS_V2(HTTP_GW_BASE_PATH_MY, "/nss/rest-v2/settings"),
    PRIVATE_CABINET_BILLING(HTTP_GW_BASE_PATH_MY, "/nss/rest-v2/billing"),
    PRIVATE_CABINET_SUBSCRIBE(HTTP_GW_BASE_PATH_MY, "/nss/rest-v2/subscription"),

    SECURITY_BASE_PATH(HTTP_GW_BASE_PATH, "/security"),
    CDB_BASE_PATH(HTTP_GW_BASE_PATH, "/cdb-adapter"),
    PRIVATE_CABINET_BASE_PATH_V2(HTTP_GW_BASE_PATH, "/pc-v2-adapter"),
    PRIVATE_CABINET_UPDATE_PROFILE(PRIVATE_CABINET_BASE_PATH_V2, "/synchronize-all"),
    /**
     * The suffix starts with a query string, not a path, so the result is the pc-v2-adapter path
     * itself followed by ?ticket=.
     */
    PRIVATE_CABINET_GET_PROFILE(PRIVATE_CABINET_BASE_PATH_V2, "?ticket=%s"),
    PRIVATE_CABINET_SECTIONS_INFO(PRIVATE_CABINET_BASE_PATH_V2, "/subscriptions-info?ticket=%s"),
    PRIVATE_CABINET_GET_USER_EMAIL(PRIVATE_CABINET_SETTINGS_V2, "/contact/mail?ticket=%s"),
    GET_AVATAR(PRIVATE_CABINET_BASE_PATH_V2, "/avatar?ticket=%s"),
    PERSON_PROFILE(PRIVATE_CABINET_BASE_PATH_V2, "?ticket=%s"),
    GET_INFO_BY_IIN(CDB_BASE_PATH, "/mobilecitizen/getinfobyiin/%s?ticket=%s"),
    //REGISTER NEW USER ON PC
    REGISTER_NEW_USER_BASE_PATH(HTTP_GW_BASE_PATH, "/forgot-password"),
    //SERVICE AGREEMENT
    SERVICE_AGREEMENT_PATH(HTTP_GW_BASE_PATH, "/esb-core/pc/agreementrepository"),
    //VERSION
    SERVER_VERSION(HTTP_GW_BASE_PATH, "/esb-core/mobileversion"),
    //SERVICE CATALOG
    SERVICE_CATALOG_BASE_PATH(HTTP_GW_BASE_PATH, "/esb/service"),
    SERVICE_CATALOG(SERVICE_CATALOG_BASE_PATH, "/mobileappservices"),

    /**
     * GEO
     */
    SEND_CITIZEN_LOCATION(HTTP_GW_BASE_PATH, "/geo/citizenlocation"),
    GET_CITIZEN_LOCATION(HTTP_GW_BASE_PATH, "/geo/spatialmapper/city/point"),
    /**
     * Electronic Queue
     */
    // MZ
    HEALTH_PROFILE(SERVICES_BASE_PATH, "/%s/rest/mz/health-profiles/%s"),
    PATIENT_ADDRESS(SERVICES_BASE_PATH, "/%s/rest/mz/patient-address/%s"),
    MEDICAL_ORGANIZATION_ADDRESS(SERVICES_BASE_PATH, "/%s/rest/mz/health-profiles/%s"),
    MEDICAL_SERVICE_IDENTIFICATION(SERVICES_BASE_PATH, "/%s/rest/mz/medical-service?mo_id=%s&start_date=%s&end_date=%s"),
    DOCTOR_SERVICE_IDENTIFICATION(SERVICES_BASE_PATH, "/%s/rest/mz/doctors?mo_id=%s&start_date=%s&end_date=%s&service_id=%s"),
    TIME_INTERVALS_IDENTIFICATION(SERVICES_BASE_PATH, "/%s/rest/mz/reception-intervals?mo_id=%s&start_date=%s&end_date=%s&service_id=%s&doctor_id=%s"),
    YEARS_LIST_PATH(SERVICES_BASE_PATH, "/%s/rest/dictionary/past-years"),
    //REQUEST STATES
    REQUEST_STATES_PATH(SERVICES_BASE_PATH, "/%s/rest/request-states/%s"),
    PERSONS(SERVICES_BASE_PATH, "/%s/rest/gbdfl/persons/"),
    /**
     * This inherits the unfilled %s from PERSONS and adds another. For example, get(a, b) gives
     * <host>/e-services/a/rest/gbdfl/persons/b?infotype=short, with arguments consumed left to
     * right across parent and child.
     */
    PERSONS_INFOTYPE_SHORT(PERSONS, "%s?infotype=short"),

    PAYMENT_HOST(SERVICES_BASE_PATH, "/%s/rest/app/send"),
    PAYMENT_SEND_HOST(SERVICES_BASE_PATH, "/%s/rest/app/pay-send"),

    /**
     * The %d slot needs an integral argument such as Integer or Long; a String there makes
     * String.format throw IllegalFormatConversionException.
     */
    KNP_HIERARCH(SERVICES_BASE_PATH, "/%s/rest/dictionary-knp/hierarchical/%d"),

    //real estate
    REQUEST_CADASTRAL(SERVICES_BASE_PATH, "/%s/rest/ais-gzk/cadastral"),
    //arta sinergy
    GET_ARTA_SINERGY_TYPES(SERVICES_BASE_PATH, "/%s/rest/arta-synergy/dictionary/%s"),
    GET_ARTA_SINERGY_DATES(SERVICES_BASE_PATH, "/%s/rest/arta-synergy/kaztest/assessment-date"),
    /**
     * The parent still holds one %s, so get(x) is needed to fill it; the result ends in
     * /assessment-date/approval.
     */
    GET_ARTA_SINERGY_DATES_APPROVAL(GET_ARTA_SINERGY_DATES, "/approval"),
    GET_ARTA_SINERGY_PAY(SERVICES_BASE_PATH, "/%s/rest/app/pay"),
    REQUEST_XML(SERVICES_BASE_PATH, "/%s/rest/app/xml"),
    SEND_SIGNED_XML(SERVICES_BASE_PATH, "/%s/rest/app/send-eds"),
    SEND_EDS_ESC(SERVICES_BASE_PATH, "/%s/rest/app/send-eds-esc"),
    SEND_REQUEST_FOR_PAY(SERVICES_BASE_PATH, "/%s/rest/app/pay"),
    SEND_REQUEST_FOR_CHECK_PAY(SERVICES_BASE_PATH, "/%s/rest/app/check-pay"),
    GET_APP_DETAILS(SERVICES_BASE_PATH, "/%s/rest/app/app-details"),
    GET_PHONE_NUMBERS(SERVICES_BASE_PATH, "/%s/rest/app/current-user-phones"),
    SEND_M_SIGN(SERVICES_BASE_PATH, "/%s/rest/app/send-msign"),
    GEN_OTP(SERVICES_BASE_PATH, "/%s/rest/app/gen-otp"),
    GENERATE_OTP(SERVICES_BASE_PATH, "/%s/rest/otp/generate"),
    SEND_OTP(SERVICES_BASE_PATH, "/%s/rest/app/send-otp?code=%s"),
    VEHICLE_INSPECTIONS(SERVICES_BASE_PATH, "/%s/rest/app/vehicle-inspections"),
    //ONE INBOX
    ONE_INBOX(HTTP_GW_BASE_PATH, "/oinbox"),
    /**
     * The suffix has no leading slash, so it extends the last segment: the value is
     * <host>/oinbox-payments, a sibling of ONE_INBOX rather than a child path.
     */
    ONE_INBOX_PAYMENTS(ONE_INBOX, "-payments"),
    ONE_INBOX_AGENCIES(ONE_INBOX, "-gov-agencies"),
    ONE_INBOX_READ(ONE_INBOX, "-read"),
    ONE_INBOX_REQUESTS(ONE_INBOX, "-requests"),
    ONE_INBOX_NOTIFICATIONS(ONE_INBOX, "-notifications"),
    ONE_INBOX_REQUESTS_STATUS_HISTORY(ONE_INBOX_REQUESTS,"/%s/messages/?ticket=%s"),
    ONE_INBOX_REQUESTS_STATUS_HISTORY_RESOURCES(ONE_INBOX_REQUESTS,"/%s/resources/?ticket=%s"),
    ONE_INBOX_REQUESTS_STATUS_HISTORY_ATTACHEMENTS(ONE_INBOX_REQUESTS,"/%s/attachment/?ticket=%s"),
    ONE_INBOX_REQUESTS_STATUS_HISTORY_PARTICIPANTS(ONE_INBOX_REQUESTS,"/%s/participants/?ticket=%s"),

    ONE_INBOX_REQUESTS_STATUS_HISTORY_PARTICIPANT_MESSAGES(ONE_INBOX_REQUESTS,"/%s/participantMessages/?ticket=%s"),
    ONE_INBOX_NOTIFICATION_BY_ID(ONE_INBOX_NOTIFICATIONS,"/%s?ticket=%s"),
    ONE_INBOX_PAYMENT_HISTORY(ONE_INBOX_PAYMENTS,"/%s/paymentHistory?ticket=%s"),
    ONE_INBOX_PAYMENT_MESSAGES(ONE_INBOX_PAYMENTS,"/%s/paymentMessageHistory?ticket=%s"),
    ONE_INBOX_PAYMENT_DOCUMENTS(ONE_INBOX_PAYMENTS,"/%s/documents?ticket=%s"),
    /**
     * Takes five arguments: the first completes the oinbox- segment name, then a path segment, the
     * read and seen values, and the ticket, in that order.
     */
    ONE_INBOX_MARK_NOTIF_AS_READ(ONE_INBOX,"-%s/%s?read=%s&seen=%s&ticket=%s"),
    ONE_INBOX_FILTERS_HISTORY_DETAIL(ONE_INBOX,"-source-systems/?ticket=%s"),
    ONE_INBOX_FILTERS_NOTIFICATIONS(ONE_INBOX,"-gov-agencies/?ticket=%s"),
    /**
     * Three %d slots come before the two %s slots, so the start, end and page arguments must be
     * integral.
     */
    BILLING_NOTIFICATIONS(HTTP_GW_BASE_PATH,"/pc-billing-history/?start=%d&end=%d&page=%d&type=%s&ticket=%s"),
    //ONE INBOX V2
    ONE_INBOX_V2(HTTP_GW_BASE_PATH, "/oinbox-v2"),
    ONE_INBOX_V2_READ(ONE_INBOX_V2, "-read"),
    ONE_INBOX_V2_REQUESTS(ONE_INBOX_V2, "-requests"),
    ONE_INBOX_V2_NOTIFICATIONS(ONE_INBOX_V2, "-notification"),
    ONE_INBOX_V2_PAYMENTS(ONE_INBOX_V2, "-payments"),
    ONE_INBOX_UNREAD_COUNT(ONE_INBOX_V2_READ, "/unread-count?ticket=%s"),
    ONE_INBOX_GET_MESSAGES(ONE_INBOX_V2_READ, "/inbox?offset=%s&page=%s&tableTypes=%s&ticket=%s"),
    ONE_INBOX_GET_MESSAGES_BY_QUERY(ONE_INBOX_V2_READ, "/inbox?offset=%s&page=%s&tableTypes=%s&queryText=%s&ticket=%s"),
    /**
     * Takes ticket then type; queryText is left empty at the end, so any search term has to be
     * appended after formatting.
     */
    ONE_INBOX_GET_BILLING_MESSAGES(HTTP_GW_BASE_PATH_MY, "/nss/rest-v2/billing/billing-history?ticket=%s&type=%s&queryText="),
    ONE_INBOX_GET_SURVEY_SECTION_INFO(HTTP_GW_BASE_PATH,"/poll/v1/"),
    //FILTERS
    ONE_INBOX_SOURCE_SYSTEMS(ONE_INBOX_V2_READ,"/source-systems?ticket=%s"),
    ONE_INBOX_CATEGORIES(ONE_INBOX_V2_READ, "/categories?ticket=%s"),
    ONE_INBOX_PAYMENT_HISTORY_UNREAD(ONE_INBOX_V2_READ, "/payment-history-unread-count?ticket=%s"),
    ONE_INBOX_GOV_AGENCIES(ONE_INBOX_V2_READ, "/gov-agencies?ticket=%s"),

    ONE_INBOX_REQUEST_RECORD(ONE_INBOX_V2_REQUESTS, "/%s?ticket=%s"),
    ONE_INBOX_REQUEST_PAYMENT_RECORD(ONE_INBOX_V2_PAYMENTS, "/%s?ticket=%s"),
    ONE_INBOX_REQUEST_NOTIFICATION_RECORD(ONE_INBOX_V2_NOTIFICATIONS, "/%s?ticket=%s"),

    ONE_INBOX_V2_MARK_HISTORY_DETAIL_AS_READ(ONE_INBOX_V2_REQUESTS, "/%s?read=%s&ticket=%s"),
    ONE_INBOX_V2_MARK_NOTIFICATION_AS_READ(ONE_INBOX_V2_NOTIFICATIONS, "/%s?read=%s&ticket=%s"),
    ONE_INBOX_V2_MARK_PAYMENT_AS_READ(ONE_INBOX_V2_PAYMENTS, "/%s?read=%s&ticket=%s"),

    /**
     * ESB
     */
    REQUEST_DOC_INFO(HTTP_GW_BASE_PATH, "/esb-core/qrcode/info"),
    /**
     * Personal cabinet *API
     */
    PERSON_PROFILE_AVATAR(PRIVATE_CABINET_BASE_PATH, "/avatar?ticket="),
    PERSONAL_DOSSIER_DISABLE(HTTP_GW_BASE_PATH, "/pc-v2-adapter/disable-person-profile"),
    PERSON_PROFILE_SET_AVATAR(PRIVATE_CABINET_BASE_PATH_V2, "/avatar?ticket=%s"),

    /**
     * Electronic storage
     */
    ELECTRONIC_STORAGE(HTTP_GW_BASE_PATH, "/store-docs"),
    ELECTRONIC_STORAGE_DOCUMENT_TYPES(ELECTRONIC_STORAGE,"/document-types?ticket=%s&type=%s"),
    ELECTRONIC_STORAGE_INFO(ELECTRONIC_STORAGE,"/storage?ticket=%s"),
    ELECTRONIC_STORAGE_DOCUMENTS_LIST(ELECTRONIC_STORAGE,"/document-list?ticket=%s&page=%s"),
    ELECTRONIC_STORAGE_DOCUMENT_PREVIEW(ELECTRONIC_STORAGE,"/document?ticket=%s&documentId=%s&version=%s"),
    ELECTRONIC_STORAGE_DOCUMENT_UPLOAD(ELECTRONIC_STORAGE,"/upload-file?ticket=%s"),
    ELECTRONIC_STORAGE_DOCUMENT_UPLOAD_TYPE(ELECTRONIC_STORAGE,"/upload-document-types?ticket=%s&type=%s"),
    ELECTRONIC_STORAGE_DOCUMENT_DELETE(ELECTRONIC_STORAGE,"/document?ticket=%s&documentId=%s&version=%s"),

    PROFILE_TIMELINE(PRIVATE_CABINET_BASE_PATH_V2,"/timeline?ticket=%s"),


    /**
     * Approval
     */
    APPROVAL_GET_ACTION_OBJECT(SERVICES_BASE_PATH, "/%s/rest/process/info/%s/%s/MOBILE"),
    APPROVAL_POST_ACTION(SERVICES_BASE_PATH, "/%s/rest/process/send/%s/%s"),
    APPROVAL_GET_USER_PHONES(SERVICES_BASE_PATH, "/%s/rest/process/user-phones"),
    CMS_SERVICE_INFO(HTTP_GW_BASE_PATH, "/service-info/%s/%s"),
    USER_AGREEMENT(HTTP_GW_BASE_PATH, "/agreement/%s"),
    //KGD CHECK
    PENALTIES(SERVICES_BASE_PATH, "/%s/rest/gp/penalties/%s"),
    PENALTIES_BY_FIO(SERVICES_BASE_PATH, "/%s/rest/gp/penalties");



    /**
     * Set once by one of the two constructors and may contain format placeholders that get()
     * fills.
     */
    private final String value;

    /**
     * basePath.get() is called with no arguments and so returns the parent's raw value; unfilled
     * placeholders in a parent carry into this template instead of being formatted early.
     */
    UrlEnum(UrlEnum basePath, String url) {
        value = basePath.get() + url;
    }

    UrlEnum(String url) {
        value = url;
    }

    /**
     * With one or more arguments the value goes through String.format: too few arguments throw
     * MissingFormatArgumentException, and extra ones are ignored. With no arguments or a null
     * array, the raw template is returned.
     */
    public final String get(Object... args) {
        if (args != null && args.length > 0)
            return String.format(value, args);
        return value;
    }

    /**
     * Returns true if the service id matches a prefix in ServicePrefixEnum
     */
    public static boolean isServiceImplemented(String service_id) {
        // Each code is compared whole and ignoring case, not by its start. For example, p1.10
        // matches P1_10 but P1.10.1 matches nothing; a null id also yields false.
        for (ServicePrefixEnum servicePrefixEnum : ServicePrefixEnum.values())
            if (servicePrefixEnum.get().equalsIgnoreCase(service_id))
                return true;
        return false;
    }

    /**
     * Returns true if the gateway base path is the production host
     */
    public static boolean isInProduction() {
        // Exact, case-sensitive comparison with the default host literal. It is true when
        // mgov.host is unset or equals that string, and a trailing slash or any other spelling
        // gives false.
        return HTTP_GW_BASE_PATH.value.equals("https://m.egov.kz");
    }
}
