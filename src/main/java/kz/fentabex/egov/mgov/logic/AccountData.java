/*
 * Builds and queues the HTTP calls that read and change one user's account data. Each static
 * method joins a UrlEnum base path to a relative path, and most of them add the token from
 * SharedPreferencesUtils as the ticket query parameter. It then chooses how the reply is decoded
 * (a class literal, a Gson TypeToken type or an inline MgovResponseParser) and wraps everything in
 * an MgovRequest together with the caller's success and error listeners. The request is tagged,
 * handed to the queue of RequestManager and returned, so the result comes later through the
 * listeners while the caller holds the request object. Request bodies are JSON strings built with
 * org.json, and the nested SearchOrganizationParameters builds the body for the organization
 * search the same way.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Locale;

import kz.fentabex.egov.mgov.model.AccommodationQueue;
import kz.fentabex.egov.mgov.model.AddTransportStatus;
import kz.fentabex.egov.mgov.model.AddressSet;
import kz.fentabex.egov.mgov.model.AdministrativePenaltyBuilder;
import kz.fentabex.egov.mgov.model.Auto;
import kz.fentabex.egov.mgov.model.BillingHistory;
import kz.fentabex.egov.mgov.model.BillingHistoryTypeEnum;
import kz.fentabex.egov.mgov.model.ChildrenListBuilder;
import kz.fentabex.egov.mgov.model.ChildrenSingularBuilder;
import kz.fentabex.egov.mgov.model.CivilServiceResponse;
import kz.fentabex.egov.mgov.model.ClinicAttachments;
import kz.fentabex.egov.mgov.model.CurrentServiceUser;
import kz.fentabex.egov.mgov.model.DebtorRegister;
import kz.fentabex.egov.mgov.model.DocumentSet;
import kz.fentabex.egov.mgov.model.DriverLicenseInfo;
import kz.fentabex.egov.mgov.model.HealthInsurance;
import kz.fentabex.egov.mgov.model.IndividualEntrepreneur;
import kz.fentabex.egov.mgov.model.LegalEntityParticipant;
import kz.fentabex.egov.mgov.model.LicensesInfo;
import kz.fentabex.egov.mgov.model.LocationDate;
import kz.fentabex.egov.mgov.model.Marital;
import kz.fentabex.egov.mgov.model.MsignListInformation;
import kz.fentabex.egov.mgov.model.PaymentCardsBuilder;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.PreschoolListBuilder;
import kz.fentabex.egov.mgov.model.RealEstatesInfo;
import kz.fentabex.egov.mgov.model.RegionBuilder;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.SearchedOrganization;
import kz.fentabex.egov.mgov.model.SocialStatusesInfo;
import kz.fentabex.egov.mgov.model.TransportInfo;
import kz.fentabex.egov.mgov.model.TransportPenaltiesInfo;
import kz.fentabex.egov.mgov.model.UserLocation;
import kz.fentabex.egov.mgov.model.UserPersonalDetails;
import kz.fentabex.egov.mgov.model.personal_dossie.RetirementSavingsModel;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields other than the tag constant, so the methods share only the stored token and that
 * tag. Every call builds a new request, so calling the same method twice sends two separate
 * requests.
 */
public class AccountData {
    /**
     * Tag set on the requests built here, except getUserServiceDetails and a null return from
     * getUserLocation. A Volley queue cancels requests by tag, so one cancel with this value stops
     * all pending requests that carry it.
     */
    public static final String VOLLEY_TAG = "pc";

    /**
     * Sends a GET to the older private-cabinet base with the language as a path segment and no
     * token. For example, lang "ru" gives base + "/lang/ru". A null lang is concatenated as the
     * text "null".
     */
    public static MgovRequest<String> requestUserAgreement(Context context,
                                                           String lang,
                                                           Response.Listener<String> listener,
                                                           Response.ErrorListener errorListener) {
        String urlPath = "/lang/" + lang;
        MgovRequest<String> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String rawResponse) {
                        // The identity parser does no JSON decoding, so the body text is passed on
                        // exactly as the server sent it.
                        return rawResponse;
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener);

        // Without this tag the request would not be included when requests are cancelled by
        // VOLLEY_TAG.
        request.setTag(VOLLEY_TAG);
        // Queuing only schedules the call, so neither listener has run when this method returns.
        // Returning the same instance lets the caller cancel it later, for example when a screen
        // closes.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /main-page on the V2 base and decodes the reply directly into the nested
     * ProfileInfo class. requestCheckAgreementAcceptance uses the same path on the older base and
     * decodes into the outer PersonProfile instead.
     */
    public static MgovRequest<PersonProfile.ProfileInfo> requestPersonProfile(Context context,
                                                                Response.Listener<PersonProfile.ProfileInfo> listener,
                                                                Response.ErrorListener errorListener) {
        // The token is read from preferences on every call rather than cached, so a token saved
        // after sign-in applies to the next request with no reset. For example, a stored value T
        // gives "/main-page?ticket=T".
        String urlPath = "/main-page?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<PersonProfile.ProfileInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                PersonProfile.ProfileInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        // Uses the same shared tag as the other account reads, so cancelling by tag stops this one
        // too.
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /realties on the V2 base and decodes the reply into RealEstatesInfo using
     * the class-literal form of the MgovRequest constructor.
     */
    public static MgovRequest<RealEstatesInfo> requestRealEstates(Context context,
                                                                       Response.Listener<RealEstatesInfo> listener,
                                                                       Response.ErrorListener errorListener) {
        String urlPath = "/realties?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<RealEstatesInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                RealEstatesInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        // Tagging and queuing are done in the same order as in every other method here: the tag is
        // set first and the request is queued after, so the tag is already in place when the queue
        // takes the request.
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /marriage on the V2 base and decodes the reply into Marital. There is no
     * body, and the only parameter is the token.
     */
    public static MgovRequest<Marital> requestMaritalStatus(Context context,
                                                            Response.Listener<Marital> listener,
                                                            Response.ErrorListener errorListener) {
        String urlPath = "/marriage?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<Marital> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                Marital.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /health-insurance on the V2 base and decodes the reply into HealthInsurance.
     */
    public static MgovRequest<HealthInsurance> requestHealthInsuranse(Context context,
                                                         Response.Listener<HealthInsurance> listener,
                                                         Response.ErrorListener errorListener) {
        String urlPath = "/health-insurance?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<HealthInsurance> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                HealthInsurance.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Asks the server to resynchronize one section by sending a GET to
     * /synchronize-section/{name}. The segment comes from name(), which is the enum constant's
     * declared identifier and not toString(). A null sectionId throws NullPointerException here,
     * before any request is built.
     */
    public static MgovRequest<ResponseInfo> requestForUpdateSectionStatus(Context context, SectionsEnum sectionId,
                                                                          Response.Listener<ResponseInfo> listener,
                                                                          Response.ErrorListener errorListener) {
        // For a constant named X the path becomes "/synchronize-section/X?ticket=" followed by the
        // token. Renaming an enum constant therefore changes the URL that is sent.
        String urlPath = "/synchronize-section/" + sectionId.name() + "?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /synchronize-all on the V2 base and decodes the reply into ResponseInfo.
     * subscribeAllSections builds the same URL with String.format, so both methods send identical
     * requests.
     */
    public static MgovRequest<ResponseInfo> requestForUpdateAllSections(Context context,
                                                                        Response.Listener<ResponseInfo> listener,
                                                                        Response.ErrorListener errorListener) {
        String urlPath = "/synchronize-all?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /driver-licenses on the V2 base and decodes the reply into
     * DriverLicenseInfo.
     */
    public static MgovRequest<DriverLicenseInfo> requestDriverLicenceInfo(Context context,
                                                                          Response.Listener<DriverLicenseInfo> listener,
                                                                          Response.ErrorListener errorListener) {
        String urlPath = "/driver-licenses?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<DriverLicenseInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                DriverLicenseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /main-page on the older private-cabinet base, not V2, and decodes the whole
     * reply as PersonProfile. Moving it to V2 would give the reply that requestPersonProfile
     * decodes as the nested ProfileInfo.
     */
    public static MgovRequest<PersonProfile> requestCheckAgreementAcceptance(Context context,
                                                      Response.Listener<PersonProfile> listener,
                                                      Response.ErrorListener errorListener) {
        String urlPath = "/main-page?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<PersonProfile> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                PersonProfile.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /social-statuses on the V2 base and decodes the reply into
     * SocialStatusesInfo.
     */
    public static MgovRequest<SocialStatusesInfo> requestSocialStatuses(Context context,
                                                                        Response.Listener<SocialStatusesInfo> listener,
                                                                        Response.ErrorListener errorListener) {
        String urlPath = "/social-statuses?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<SocialStatusesInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                SocialStatusesInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /legal-entity-participants on the V2 base. The reply type is given as a Gson
     * TypeToken rather than a class literal.
     */
    public static MgovRequest<LegalEntityParticipant> requestLegalEntityParticipant(Context context,
                                                                                        Response.Listener<LegalEntityParticipant> listener,
                                                                                        Response.ErrorListener errorListener) {
        String urlPath = "/legal-entity-participants?ticket=" + SharedPreferencesUtils.getToken(context);
        // LegalEntityParticipant has no type arguments, so the anonymous TypeToken's getType()
        // returns that class itself. Decoding is therefore the same as passing
        // LegalEntityParticipant.class.
        MgovRequest<LegalEntityParticipant> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<LegalEntityParticipant>() {
                }.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /debtor-register on the V2 base and decodes the reply through a TypeToken of
     * DebtorRegister, which is the plain class because it takes no type arguments.
     */
    public static MgovRequest<DebtorRegister> requestDebtorRegisters(Context context,
                                                                          Response.Listener<DebtorRegister> listener,
                                                                          Response.ErrorListener errorListener) {
        String urlPath = "/debtor-register?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<DebtorRegister> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<DebtorRegister>() {
                }.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /clinic-attachment on the V2 base and decodes the reply into
     * ClinicAttachments through a TypeToken.
     */
    public static MgovRequest<ClinicAttachments> requestClinicAttachments(Context context,
                                                                               Response.Listener<ClinicAttachments> listener,
                                                                               Response.ErrorListener errorListener) {
        String urlPath = "/clinic-attachment?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<ClinicAttachments> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<ClinicAttachments>() {
                }.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /documents on the V2 base and decodes the reply into DocumentSet through a
     * TypeToken.
     */
    public static MgovRequest<DocumentSet> requestDocuments(Context context,
                                                                 Response.Listener<DocumentSet> listener,
                                                                 Response.ErrorListener errorListener) {
        String urlPath = "/documents?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<DocumentSet> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<DocumentSet>() {
                }.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /addresses on the V2 base and decodes the reply into AddressSet through a
     * TypeToken.
     */
    public static MgovRequest<AddressSet> requestAddresses(Context context,
                                                                Response.Listener<AddressSet> listener,
                                                                Response.ErrorListener errorListener) {
        String urlPath = "/addresses?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<AddressSet> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<AddressSet>() {
                }.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /government-employee on the V2 base and decodes the reply into
     * CivilServiceResponse with a class literal.
     */
    public static MgovRequest<CivilServiceResponse> requestCivilService(Context context,
                                                                   Response.Listener<CivilServiceResponse> listener,
                                                                   Response.ErrorListener errorListener) {
        String urlPath = "/government-employee?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<CivilServiceResponse> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                CivilServiceResponse.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /individual-entrepreneur on the V2 base and decodes the reply into
     * IndividualEntrepreneur through a TypeToken.
     */
    public static MgovRequest<IndividualEntrepreneur> requestIndividualEntrepreneur(Context context,
                                                                                  Response.Listener<IndividualEntrepreneur> listener,
                                                                                  Response.ErrorListener errorListener) {
        String urlPath = "/individual-entrepreneur?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<IndividualEntrepreneur> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<IndividualEntrepreneur>() {
                }.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET to a path that the caller supplies, on the V2 base, and passes the raw reply
     * text to the listener without decoding it.
     */
    public static MgovRequest<String> requestSectionCheckSubscription(Context context,
                                                             String section,
                                                             Response.Listener<String> listener,
                                                             Response.ErrorListener errorListener) {
        // The section string is placed right after the base path and nothing is added between
        // them, so the caller must include any leading slash. For example, section "/licenses"
        // gives base + "/licenses?ticket=" followed by the token.
        String urlPath = String.format("%s?ticket=%s", section, SharedPreferencesUtils.getToken(context));
        MgovRequest<String> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String rawResponse) {
                        // Returns the body unchanged, so the listener reads the subscription state
                        // from plain text rather than from a decoded object.
                        return rawResponse;
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /licenses on the V2 base and decodes the reply into LicensesInfo.
     */
    public static MgovRequest<LicensesInfo> requestLicenses(Context context,
                                                            Response.Listener<LicensesInfo> listener,
                                                            Response.ErrorListener errorListener) {
        String urlPath = "/licenses?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<LicensesInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                LicensesInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /transports on the V2 base and decodes the reply into TransportInfo.
     */
    public static MgovRequest<TransportInfo> requestTransports(Context context,
                                                           Response.Listener<TransportInfo> listener,
                                                           Response.ErrorListener errorListener) {
        String urlPath = "/transports?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<TransportInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                TransportInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Requests the same /transports URL as requestTransports but decodes the reply into Auto. The
     * two methods differ only in the class the same JSON is mapped onto.
     */
    public static MgovRequest<Auto> requestAuto(Context context,
                                                Response.Listener<Auto> listener,
                                                Response.ErrorListener errorListener) {
        String urlPath = "/transports?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<Auto> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                Auto.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST to /transports on the older base, not V2. The JSON body holds the vehicle
     * number and the technical passport number, and the reply is decoded into AddTransportStatus.
     */
    public static MgovRequest<AddTransportStatus> addTransport(Context context, String transportNumber,
                                                               String techPasportNumber,
                                                               Response.Listener<AddTransportStatus> listener,
                                                               Response.ErrorListener errorListener) {
        String relativeUrl = String.format("/transports?ticket=%s", SharedPreferencesUtils.getToken(context));

        JSONObject jsonParams = new JSONObject();
        // A JSONException is only printed, so the request still goes out with whichever keys were
        // added before the failure. A null argument adds no key, so that field is left out of the
        // body.
        try {
            jsonParams.put("number", transportNumber);
            jsonParams.put("techPassportNumber", techPasportNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST is the only difference in method from the GET on the same path. The body string is
        // passed as the fifth constructor argument; methods without a body pass null in that
        // position.
        MgovRequest<AddTransportStatus> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                AddTransportStatus.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + relativeUrl,
                jsonParams.toString(),
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a DELETE for one vehicle by its numeric id on the older base and decodes the reply as
     * a Boolean.
     */
    public static MgovRequest<Boolean> removeTransport(Context context, long transportId,
                                                   Response.Listener<Boolean> listener,
                                                   Response.ErrorListener errorListener) {
        // The %d format writes the long id in decimal. For example, transportId 42 gives
        // "/transports/42?ticket=" followed by the token.
        String relativeUrl = String.format("/transports/%d?ticket=%s", transportId,
                SharedPreferencesUtils.getToken(context));

        MgovRequest<Boolean> request = new MgovRequest<>(
                context,
                Request.Method.DELETE,
                Boolean.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + relativeUrl,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /penalties on the V2 base. It uses the constructor that takes an extra
     * boolean, passed here as false, like requestAdministrativePenalties does. The other methods
     * use the shorter constructor.
     */
    public static MgovRequest<TransportPenaltiesInfo> requestTransportPenalties(Context context,
                                                            Response.Listener<TransportPenaltiesInfo> listener,
                                                            Response.ErrorListener errorListener) {

        String urlPath = "/penalties?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<TransportPenaltiesInfo> request = new MgovRequest<>(
                context,
                false,
                Request.Method.GET,
                new MgovResponseParser<TransportPenaltiesInfo>() {
                    @Override
                    public TransportPenaltiesInfo parse(String rawResponse) {
                        // A new Gson is built on each parse. Malformed JSON makes fromJson throw
                        // JsonSyntaxException from inside parse, so how that failure is reported
                        // depends on MgovRequest.
                        return new Gson().fromJson(rawResponse, TransportPenaltiesInfo.class);
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /administrative-penalty on the V2 base using the boolean-flag constructor
     * with false and decodes the reply into AdministrativePenaltyBuilder.
     */
    public static MgovRequest<AdministrativePenaltyBuilder> requestAdministrativePenalties(Context context,
                                                                                             Response.Listener<AdministrativePenaltyBuilder> listener,
                                                                                             Response.ErrorListener errorListener) {
        String urlPath = "/administrative-penalty?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<AdministrativePenaltyBuilder> request = new MgovRequest<>(
                context,
                false,
                Request.Method.GET,
                AdministrativePenaltyBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /unsubscribe/{section} on the older base. The section text is put into the
     * path as given, and the reply text is turned into a Boolean.
     */
    public static MgovRequest<Boolean> requestSectionUnsubscribe(Context context, String section,
                                                  Response.Listener<Boolean> listener,
                                                  Response.ErrorListener errorListener) {
        String urlPath = String.format("/unsubscribe/%s?ticket=%s", section, SharedPreferencesUtils.getToken(context));
        MgovRequest<Boolean> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(String rawResponse) {

                        // Boolean.valueOf gives true only for the text "true" in any letter case.
                        // "TRUE" gives true, while "ok", "1" or "true " with a trailing space all
                        // give false. So any other reply is treated as a failed unsubscribe rather
                        // than an error.
                        return Boolean.valueOf(rawResponse.toLowerCase());
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST with no body to /subscribe/{section} on the older base. The reply is decoded
     * the same way as in requestSectionUnsubscribe.
     */
    public static MgovRequest<Boolean> requestSectionSubscribe(Context context, String section,
                                                   Response.Listener<Boolean> listener,
                                                   Response.ErrorListener errorListener) {
        String urlPath = String.format("/subscribe/%s?ticket=%s", section, SharedPreferencesUtils.getToken(context));
        MgovRequest<Boolean> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                new MgovResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(String rawResponse) {
                        // The same text rule applies here: only a case-insensitive "true" gives
                        // true, and every other body gives false.
                        return Boolean.valueOf(rawResponse.toLowerCase());
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Requests one page of billing history of the given type for a day range. The start time is
     * moved back to the start of its day, and the end time is moved to the end of its day unless
     * that day is today. Both are sent as epoch milliseconds to the HTTP gateway base.
     */
    public static MgovRequest<BillingHistory> getBillingHistory(Context context,
                                                           long startTime, long endTime, int page, BillingHistoryTypeEnum billingFindType,
                                                           Response.Listener<BillingHistory> listener,
                                                           Response.ErrorListener errorListener) {
        // Despite its name, this holds the current moment. It serves as "today" in the comparison
        // below and becomes the end bound when the end day is today.
        final Calendar tomorrow = Calendar.getInstance();
        // Despite its name, this holds the caller's startTime, not the day before today.
        Calendar yesterday = Calendar.getInstance();
        // Starts as the caller's endTime and is either set to the last second of that day or
        // replaced by the current moment.
        Calendar tillDate = Calendar.getInstance();
        yesterday.setTimeInMillis(startTime);
        tillDate.setTimeInMillis(endTime);

        // the range starts at 00:00:00 of the start day
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        // MILLISECOND is reset too. For example, 14:35:20.250 becomes 00:00:00.000 of the same
        // day.
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        // an end day other than today runs until 23:59:59, today ends at the current time
        if (tillDate.get(Calendar.YEAR) != tomorrow.get(Calendar.YEAR) ||
                tillDate.get(Calendar.MONTH) != tomorrow.get(Calendar.MONTH) ||
                tillDate.get(Calendar.DAY_OF_MONTH) != tomorrow.get(Calendar.DAY_OF_MONTH)) {
            tillDate.set(Calendar.HOUR_OF_DAY, 23);
            tillDate.set(Calendar.MINUTE, 59);
            tillDate.set(Calendar.SECOND, 59);
        } else {
            // This points tillDate at the same Calendar that holds the current time, so the hour
            // that endTime carried is dropped. For example, an endTime today at 08:00 with the
            // clock at 15:30 sends 15:30 as the end.
            tillDate = tomorrow;
        }
        // Uses toString() of the billing type, unlike the name() used by
        // requestForUpdateSectionStatus, so an overridden toString would change the query. The
        // page number is passed through unchecked.
        String relativeUrl = String.format(Locale.getDefault(),
                "/pc-billing-history?start=%d&end=%d&page=%d&type=%s&ticket=%s",
                yesterday.getTimeInMillis(),
                tillDate.getTimeInMillis(),
                page,
                billingFindType.toString(),
                SharedPreferencesUtils.getToken(context));

        // Goes to HTTP_GW_BASE_PATH instead of the private-cabinet bases used by most other
        // methods, and decodes the reply into BillingHistory.
        MgovRequest<BillingHistory> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                BillingHistory.class,
                UrlEnum.HTTP_GW_BASE_PATH.get() + relativeUrl,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST with the search criteria from params as a JSON body. The URL is built on the
     * services base with the caller's service path, and the reply is decoded into an array of
     * SearchedOrganization. No ticket is added to this URL.
     */
    public static MgovRequest<SearchedOrganization[]> findOrganizations(Context context, String servicePath,
                                                                 SearchOrganizationParameters params,
                                                                 Response.Listener<SearchedOrganization[]> listener,
                                                                 Response.ErrorListener errorListener) {
        // The service path is placed between slashes as given. For example, "svc" gives
        // "/svc/rest/gbdul/organizations".
        String relativeUrl = String.format("/%s/rest/gbdul/organizations", servicePath);

        MgovRequest<SearchedOrganization[]> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                SearchedOrganization[].class,
                UrlEnum.SERVICES_BASE_PATH.get() + relativeUrl,
                params.getParameters(),
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET to /update-service on the older base, with the section passed as the tableType
     * query value. The reply is decoded with String.class rather than the identity parser used by
     * the other methods that return a String.
     */
    public static MgovRequest<String> refreshSection(Context context, String section,
                                                     Response.Listener<String> listener,
                                                     Response.ErrorListener errorListener) {
        String relativeUrl = String.format("/update-service?tableType=%s&ticket=%s",
                section,
                SharedPreferencesUtils.getToken(context));

        // This call passes an empty string instead of null as the body, as getUserAddress and
        // getUserServiceDetails also do.
        MgovRequest<String> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                String.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + relativeUrl,
                "",
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET to the current-user endpoint of the given service on the services base and
     * decodes the reply into UserPersonalDetails. No ticket is added.
     */
    public static MgovRequest<UserPersonalDetails> getUserAddress(Context context, String service,
                                                                  Response.Listener<UserPersonalDetails> listener,
                                                                  Response.ErrorListener errorListener) {
        String relativeUrl = String.format("/%s/rest/current-user", service);

        MgovRequest<UserPersonalDetails> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                UserPersonalDetails.class,
                UrlEnum.SERVICES_BASE_PATH.get() + relativeUrl,
                "",
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Requests the same current-user URL as getUserAddress but decodes the reply into
     * CurrentServiceUser. It also uses a different tag.
     */
    public static MgovRequest<CurrentServiceUser> getUserServiceDetails(Context context, String service,
                                                                            Response.Listener<CurrentServiceUser> listener,
                                                                            Response.ErrorListener errorListener) {
        String relativeUrl = String.format("/%s/rest/current-user", service);

        MgovRequest<CurrentServiceUser> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                CurrentServiceUser.class,
                UrlEnum.SERVICES_BASE_PATH.get() + relativeUrl,
                "",
                listener,
                errorListener);

        // The tag is the service name rather than VOLLEY_TAG, so cancelling by VOLLEY_TAG leaves
        // this request running. Only a cancel with the same service string stops it.
        request.setTag(service);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }


    /**
     * Sends the last stored latitude and longitude as a POST to the citizen-location endpoint, if
     * a location was saved. Otherwise it sends nothing and returns null.
     */
    public static MgovRequest<UserLocation> getUserLocation(Context context,
                                                                    Response.Listener<UserLocation> listener,
                                                                    Response.ErrorListener errorListener) {

        // Stays null unless a stored location is found, so callers must check the result before
        // using it, for example before cancelling.
        MgovRequest<UserLocation> request = null;
        // The saved location is kept in preferences as a JSON string and turned back into a
        // LocationDate here. If the stored string is null, Gson returns null and the request below
        // is skipped.
        LocationDate locationDate = new Gson().fromJson(SharedPreferencesUtils.getLocationDate(context), LocationDate.class);
        if (locationDate != null) {

            // The coordinates are copied into a new JSON object. As elsewhere, a JSONException is
            // only printed and the request is still sent with whatever keys were added.
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("latitude", locationDate.getLatitude());
                requestParams.put("longitude", locationDate.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This POST goes to the full URL from GET_CITIZEN_LOCATION with no relative path and
            // no ticket, and the inline parser decodes the reply with a new Gson.
            request = new MgovRequest<>(
                    context,
                    Request.Method.POST,
                    new MgovResponseParser<UserLocation>() {
                        @Override
                        public UserLocation parse(String rawResponse) {
                            return new Gson().fromJson(rawResponse, UserLocation.class);
                        }
                    },
                    UrlEnum.GET_CITIZEN_LOCATION.get(),
                    requestParams.toString(),
                    listener,
                    errorListener);

            request.setTag(VOLLEY_TAG);
            RequestManager.getInstance(context).addToRequestQueue(request);
        }
        // Returns either the queued request or null, and null means no network call was made.
        return request;
    }

    /**
     * Sends a GET for /synchronize-all on the V2 base, which is the same URL and reply type as
     * requestForUpdateAllSections.
     */
    public static MgovRequest<ResponseInfo> subscribeAllSections(Context context,
                                                                 Response.Listener<ResponseInfo> listener,
                                                                 Response.ErrorListener errorListener) {
        String relativeUrl = String.format("/synchronize-all?ticket=%s",
                SharedPreferencesUtils.getToken(context));

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + relativeUrl,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }



    /**
     * Sends a GET for /retirement-savings on the V2 base and decodes the reply into
     * RetirementSavingsModel.
     */
    public static MgovRequest<RetirementSavingsModel> requestRetirementSavings(Context context,
                                                                               Response.Listener<RetirementSavingsModel> listener,
                                                                               Response.ErrorListener errorListener) {
        String urlPath = "/retirement-savings?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<RetirementSavingsModel> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                RetirementSavingsModel.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST to /region-code on the V2 base with the service code and a region value, and
     * decodes the reply into RegionBuilder.
     */
    public static MgovRequest<RegionBuilder> requestAccommodationQueueRegionList(Context context, String serviceCode,
                                                                                 String billCode,
                                                                                 Response.Listener<RegionBuilder> listener,
                                                                                 Response.ErrorListener errorListener) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("serviceCode", serviceCode);
            // The billCode argument is sent under the key "regionCode". The JSON key, not the
            // parameter name, is what the server receives.
            jsonParams.put("regionCode", billCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<RegionBuilder> request;
        String urlPath = "/region-code?ticket=" + SharedPreferencesUtils.getToken(context);

        request = new MgovRequest<>(
                context,
                Request.Method.POST,
                RegionBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                jsonParams.toString(),
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /accommodation-queue on the V2 base and decodes the reply into
     * AccommodationQueue.
     */
    public static MgovRequest<AccommodationQueue> requestAccommodationQueue(Context context,
                                                                            Response.Listener<AccommodationQueue> listener,
                                                                            Response.ErrorListener errorListener) {
        String urlPath = "/accommodation-queue?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<AccommodationQueue> request;
        request = new MgovRequest<>(
                context,
                Request.Method.GET,
                AccommodationQueue.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST to /accommodation-queue with a region code and its two names as JSON, and
     * decodes the reply into ResponseInfo. It shares the path with the GET above and differs only
     * in method and body.
     */
    public static MgovRequest<ResponseInfo> addAccommodationQueue(Context context,
                                                                  String regionCode,
                                                                  String regionNameKk,
                                                                  String regionNameRu,
                                                                  Response.Listener<ResponseInfo> listener,
                                                                  Response.ErrorListener errorListener) {
        // A null name adds no key to the JSON object, so that field is absent from the body rather
        // than sent as null.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("regionCode", regionCode);
            jsonParams.put("regionNameKk", regionNameKk);
            jsonParams.put("regionNameRu", regionNameRu);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<ResponseInfo> request;
        String urlPath = "/accommodation-queue?ticket=" + SharedPreferencesUtils.getToken(context);

        request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                jsonParams.toString(),
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a DELETE for one accommodation-queue entry, with its id as a path segment, and decodes
     * the reply into ResponseInfo.
     */
    public static MgovRequest<ResponseInfo> deleteAccommodationQueue(Context context,
                                                                     String id,
                                                                     Response.Listener<ResponseInfo> listener,
                                                                     Response.ErrorListener errorListener) {
        MgovRequest<ResponseInfo> request;
        // The id is inserted with %s exactly as given. For example, "17" gives
        // "/accommodation-queue/17?ticket=" followed by the token.
        String urlPath = String.format("/accommodation-queue/%s?ticket=%s",
                id,
                SharedPreferencesUtils.getToken(context));

        request = new MgovRequest<>(
                context,
                Request.Method.DELETE,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /children on the V2 base and decodes the reply into ChildrenListBuilder.
     */
    public static MgovRequest<ChildrenListBuilder> getChildrenList(Context context,
                                                                   Response.Listener<ChildrenListBuilder> listener,
                                                                   Response.ErrorListener errorListener) {
        String urlPath = "/children?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ChildrenListBuilder> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ChildrenListBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /children-info rather than /children but decodes the reply into the same
     * ChildrenListBuilder type as getChildrenList.
     */
    public static MgovRequest<ChildrenListBuilder> getFullChildrenList(Context context,
                                                                   Response.Listener<ChildrenListBuilder> listener,
                                                                   Response.ErrorListener errorListener) {
        String urlPath = "/children-info?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ChildrenListBuilder> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ChildrenListBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a PUT with no body to /children/{ids} on the V2 base and decodes the reply into
     * ChildrenSingularBuilder. The ids text goes into the path exactly as the caller passes it.
     */
    public static MgovRequest<ChildrenSingularBuilder> checkChildrenInfo(Context context,
                                                                         String ids,
                                                                         Response.Listener<ChildrenSingularBuilder> listener,
                                                                         Response.ErrorListener errorListener) {
        MgovRequest<ChildrenSingularBuilder> request;
        String urlPath = String.format("/children/%s?ticket=%s",
                ids,
                SharedPreferencesUtils.getToken(context));

        request = new MgovRequest<>(
                context,
                Request.Method.PUT,
                ChildrenSingularBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST to /children with a body the caller has already built, passed through
     * unchanged. This differs from the other methods here, which build their JSON bodies
     * themselves.
     */
    public static MgovRequest<ResponseInfo> addChildrenToList(Context context,
                                                              String params,
                                                              Response.Listener<ResponseInfo> listener,
                                                              Response.ErrorListener errorListener) {
        MgovRequest<ResponseInfo> request;
        String urlPath = String.format("/children?ticket=%s",
                SharedPreferencesUtils.getToken(context));

        request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                params,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a DELETE to /children/{ids}, the same path that checkChildrenInfo sends a PUT to, and
     * decodes the reply into ResponseInfo.
     */
    public static MgovRequest<ResponseInfo> deleteChildrenFromList(Context context,
                                                                   String ids,
                                                                   Response.Listener<ResponseInfo> listener,
                                                                   Response.ErrorListener errorListener) {
        MgovRequest<ResponseInfo> request;
        String urlPath = String.format("/children/%s?ticket=%s",
                ids,
                SharedPreferencesUtils.getToken(context));

        request = new MgovRequest<>(
                context,
                Request.Method.DELETE,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a GET for /preschool-queue on the V2 base and decodes the reply into
     * PreschoolListBuilder.
     */
    public static MgovRequest<PreschoolListBuilder> getPreschoolList(Context context,
                                                                     Response.Listener<PreschoolListBuilder> listener,
                                                                     Response.ErrorListener errorListener) {
        String urlPath = "/preschool-queue?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<PreschoolListBuilder> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                PreschoolListBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a DELETE for one preschool-queue entry, with its id as a path segment, and decodes the
     * reply into ResponseInfo.
     */
    public static MgovRequest<ResponseInfo> deletePreschoolFromList(Context context,
                                                                    String id,
                                                                    Response.Listener<ResponseInfo> listener,
                                                                    Response.ErrorListener errorListener) {
        MgovRequest<ResponseInfo> request;
        String urlPath = String.format("/preschool-queue/%s?ticket=%s",
                id,
                SharedPreferencesUtils.getToken(context));

        request = new MgovRequest<>(
                context,
                Request.Method.DELETE,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST to /preschool-queue with a region code, the region's two names and the child's
     * identifier as JSON. The body has the same shape as in addAccommodationQueue plus the
     * childIin key.
     */
    public static MgovRequest<ResponseInfo> addPreschoolToList(Context context,
                                                               String regionCode,
                                                               String regionNameKk,
                                                               String regionNameRu,
                                                               String childIin,
                                                               Response.Listener<ResponseInfo> listener,
                                                               Response.ErrorListener errorListener) {
        // If put fails, the exception is printed and the body keeps only the keys added before the
        // failure. Null arguments add no key.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("regionCode", regionCode);
            jsonParams.put("regionNameKk", regionNameKk);
            jsonParams.put("regionNameRu", regionNameRu);
            jsonParams.put("childIin", childIin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<ResponseInfo> request;
        String urlPath = "/preschool-queue?ticket=" + SharedPreferencesUtils.getToken(context);

        request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                jsonParams.toString(),
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
    /**
     * Sends a GET for /processing-user-cards on the V2 base and decodes the reply into
     * PaymentCardsBuilder.
     */
    public static MgovRequest<PaymentCardsBuilder> getUserProcessingCards(Context context,
                                                                          Response.Listener<PaymentCardsBuilder> listener,
                                                                          Response.ErrorListener errorListener) {
        String urlPath = "/processing-user-cards?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<PaymentCardsBuilder> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                PaymentCardsBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }


    /**
     * Sends a GET for /msign on the V2 base and decodes the reply into MsignListInformation.
     */
    public static MgovRequest<MsignListInformation> requestMsignList(Context context,
                                                                            Response.Listener<MsignListInformation> listener,
                                                                            Response.ErrorListener errorListener) {
        String urlPath = "/msign?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<MsignListInformation> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                MsignListInformation.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST to /msign-pin with the certificate string as the only JSON field and decodes
     * the reply into ResponseInfo.
     */
    public static MgovRequest<ResponseInfo> UnlockPinCode(Context context,
                                                          String certificate,
                                                          Response.Listener<ResponseInfo> listener,
                                                          Response.ErrorListener errorListener) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("certificate", certificate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<ResponseInfo> request;
        String urlPath = "/msign-pin?ticket=" + SharedPreferencesUtils.getToken(context);

        request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                jsonParams.toString(),
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a POST to /msign-alias with the certificate and the new alias as JSON and decodes the
     * reply into ResponseInfo. A null alias adds no key, so only the certificate is sent.
     */
    public static MgovRequest<ResponseInfo> ChangeAlias(Context context,
                                                        String certificate,
                                                        String alias,
                                                        Response.Listener<ResponseInfo> listener,
                                                        Response.ErrorListener errorListener) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("certificate", certificate);
            jsonParams.put("alias", alias);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<ResponseInfo> request;
        String urlPath = "/msign-alias?ticket=" + SharedPreferencesUtils.getToken(context);

        request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                jsonParams.toString(),
                listener,
                errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Holds the eleven search criteria for findOrganizations. The fields are private, are set only
     * in the constructor and have no setters, so the values cannot change after construction.
     */
    public static class SearchOrganizationParameters {
        private String organizationName;
        private String formOfOrganizationId;
        private String formOfIncorporationId;
        private String headFirstName;
        private String headMiddleName;
        private String headLastName;
        private String founderLastName;
        private String founderFirstName;
        private String founderMiddleName;
        private String founderBin;
        private String founderOrganizationName;

        /**
         * Takes every criterion positionally, and all of them are Strings. Swapping two arguments,
         * for example first and last name, compiles without error but sends the values under the
         * wrong keys.
         */
        public SearchOrganizationParameters(String organizationName,
                                            String formOfOrganizationId,
                                            String formOfIncorporationId,
                                            String headFirstName,
                                            String headMiddleName,
                                            String headLastName,
                                            String founderLastName,
                                            String founderFirstName,
                                            String founderMiddleName,
                                            String founderBin,
                                            String founderOrganizationName) {
            this.organizationName = organizationName;
            this.formOfOrganizationId = formOfOrganizationId;
            this.formOfIncorporationId = formOfIncorporationId;
            this.headFirstName = headFirstName;
            this.headMiddleName = headMiddleName;
            this.headLastName = headLastName;
            this.founderLastName = founderLastName;
            this.founderFirstName = founderFirstName;
            this.founderMiddleName = founderMiddleName;
            this.founderBin = founderBin;
            this.founderOrganizationName = founderOrganizationName;
        }

        /**
         * Builds a new JSON object on each call, so repeated calls return equal strings for the
         * same object. Criteria that are null add no key, so the body contains only the fields
         * that were set.
         */
        public String getParameters() {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("organizationName", organizationName);
                jsonParams.put("formOfOrganizationId", formOfOrganizationId);
                jsonParams.put("formOfIncorporationId", formOfIncorporationId);
                jsonParams.put("headFirstName", headFirstName);
                jsonParams.put("headMiddleName", headMiddleName);
                jsonParams.put("headLastName", headLastName);
                jsonParams.put("founderLastName", founderLastName);
                jsonParams.put("founderFirstName", founderFirstName);
                jsonParams.put("founderMiddleName", founderMiddleName);
                jsonParams.put("founderBin", founderBin);
                jsonParams.put("founderOrganizationName", founderOrganizationName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns the serialized text. On a JSONException it still returns the keys added so
            // far rather than failing.
            return jsonParams.toString();
        }
    }
}
