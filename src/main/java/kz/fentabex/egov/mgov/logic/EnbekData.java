/*
 * Talks to the Enbek service backend. It builds a profile body for the service list, fetches that
 * list, turns each returned element into a CatalogEnbekService and stores the result through
 * Contract. It also fetches detail replies (notifications, professional tests, subscriptions, CVs)
 * from URLs the caller supplies. Every request is tagged with the ENBEK prefix, so the whole group
 * can be cancelled together. Each parser logs the raw body first and returns null when Gson throws
 * JsonSyntaxException.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.model.CatalogEnbekService;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekCV;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekNotification;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekProftest;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekServices;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekServicesDetail;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekSubscribe;
import kz.fentabex.egov.mgov.provider.Contract;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.CountryCode;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class EnbekData {

    /**
     * The getEnbekServices request body, built from the profile. The phone number is added only
     * when one is stored. A non-numeric citizenship code throws, as a JSON error does.
     */
    public static JSONObject getEnbekServicesBody(Context context, PersonProfile response) throws JSONException {
        JSONObject json = new JSONObject();
        // On Android, JSONObject.put with a null value drops the key, so a missing profile field
        // is left out of the body rather than sent as null.
        json.put("firstName", response.profileInfo.firstname);
        json.put("lastName", response.profileInfo.lastname);
        json.put("iin", response.profileInfo.iin);
        // The address field is filled with the citizenship name in the current app language.
        json.put("address", response.profileInfo.citizenshipName.getCurrentLanguageName(context));
        // The citizenship code is parsed as an int and looked up in CountryCode; a null code makes
        // Integer.parseInt throw as well.
        json.put("citizenShip", CountryCode.getByCode(Integer.parseInt(response.profileInfo.citizenshipCode)));
        if (SharedPreferencesUtils.getPhoneNumber(context) != null) {
            json.put("phoneNumber", SharedPreferencesUtils.getPhoneNumber(context));
        }
        json.put("birthDate", response.profileInfo.birthDateStr);
        json.put("language", SharedPreferencesUtils.getLanguage(context));
        return json;
    }

    /**
     * POSTs the prepared body to the lara-job path under the services base. The listener receives
     * the converted list, which has already been saved, or null when parsing fails.
     */
    public static MgovRequest<List<CatalogEnbekService>> getEnbekServices(final Context context,
                                                                          JSONObject json,
                                                                          Response.Listener<List<CatalogEnbekService>> listener,
                                                                          Response.ErrorListener errorListener) {

        MgovRequest<List<CatalogEnbekService>> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<List<CatalogEnbekService>>() {
                    @Override
                    public List<CatalogEnbekService> parse(String response) {

                        // The whole reply is logged before parsing.
                        Constants.logMessage("ENBEK JSON " + response);

                        EnbekServices enbekServices;

                        try {

                            enbekServices = new Gson().fromJson(response, EnbekServices.class);

                            // Gson yields null for an empty body. Returning early here skips
                            // saveEnbekServices, so nothing is written for that reply.
                            if (enbekServices == null)
                                return null;

                            List<EnbekServices.Element> elements = enbekServices.getServices().getElements();

                            List<CatalogEnbekService> catalogEnbekServices = new ArrayList<>();

                            // Builds one catalog entry per element, in server order. An empty
                            // element list produces an empty list, which is still saved and
                            // returned.
                            for (int i = 0; i < elements.size(); i++) {
                                CatalogEnbekService catalogEnbekService = new CatalogEnbekService();
                                // The shared Enbek service info comes from ServiceListManager and
                                // is fetched again for each element.
                                MultiLanguageName info = ServiceListManager.getEnbekInfo(context);

                                // The server sends a single title, so it fills the en, kk and ru
                                // names alike.
                                MultiLanguageName name = new MultiLanguageName();
                                name.en = elements.get(i).getTitle();
                                name.kk = elements.get(i).getTitle();
                                name.ru = elements.get(i).getTitle();

                                catalogEnbekService.setServiceInfo(info);
                                catalogEnbekService.setUrl(elements.get(i).getUrl());
                                catalogEnbekService.setMethod(elements.get(i).getMethod());
                                catalogEnbekService.setServiceName(name);
                                catalogEnbekService.setServiceCodename(elements.get(i).getName());
                                catalogEnbekService.setActivate(true);
                                // Every entry gets the same ENBEK prefix as its id, while the
                                // element's name goes into serviceCodename and its url and method
                                // are copied over.
                                catalogEnbekService.setId(ServicePrefixEnum.ENBEK.get());

                                catalogEnbekServices.add(catalogEnbekService);
                            }

                            // Each successfully parsed list is persisted through saveEnbekServices
                            // before it is returned to the request.
                            saveEnbekServices(context, catalogEnbekServices);

                            return catalogEnbekServices;

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                },
                kz.fentabex.egov.mgov.utils.constants.UrlEnum.SERVICES_BASE_PATH.get() + "/MG.01/rest/app/lara-job",
                json.toString(),
                listener, errorListener);

        // Shares the ENBEK tag with the four detail requests, so a single tag cancels the whole
        // Enbek group.
        request.setTag(ServicePrefixEnum.ENBEK.get());

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }


    /**
     * Thin public wrapper over Contract.EnbekService.saveServices; the getEnbekServices parser
     * calls it after building the list.
     */
    public static void saveEnbekServices(final Context context,
                                         final List<CatalogEnbekService> enbekServices) {

        Contract.EnbekService.saveServices(context, enbekServices);

    }

    /**
     * POSTs with no body to the caller's url and reads the reply as EnbekServicesDetail of
     * EnbekNotification. The TypeToken carries the item type that the raw return type cannot
     * express.
     */
    public static MgovRequest<EnbekServicesDetail> getNotification(Context context, String url, Response.Listener<EnbekServicesDetail> listener, Response.ErrorListener errorListener) {

        MgovRequest<EnbekServicesDetail> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<EnbekServicesDetail>() {
                    @Override
                    public EnbekServicesDetail parse(String response) {

                        Constants.logMessage("ENBEK JSON " + response);

                        EnbekServicesDetail notification;

                        try {

                            // The generic argument picks the class Gson builds for each item.
                            // Since the declared return type is raw, callers see the items without
                            // that type.
                            notification = new Gson().fromJson(response, new TypeToken<EnbekServicesDetail<EnbekNotification>>() {
                            }.getType());

                        } catch (JsonSyntaxException e) {
                            // Malformed JSON ends in null for the listener, and a null from Gson
                            // for an empty body is returned unchanged below.
                            e.printStackTrace();
                            return null;
                        }

                        if (notification != null)
                            return notification;
                        else
                            return null;

                    }
                },
                url,
                null,
                listener, errorListener);

        request.setTag(ServicePrefixEnum.ENBEK.get());

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }

    /**
     * Same flow as getNotification, with the items parsed as EnbekProftest.
     */
    public static MgovRequest<EnbekServicesDetail> getProftest(Context context, String url, Response.Listener<EnbekServicesDetail> listener, Response.ErrorListener errorListener) {

        MgovRequest<EnbekServicesDetail> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<EnbekServicesDetail>() {
                    @Override
                    public EnbekServicesDetail parse(String response) {

                        Constants.logMessage("ENBEK JSON " + response);

                        EnbekServicesDetail getProftest;

                        try {

                            // The TypeToken here, not the raw return type, makes Gson build
                            // EnbekProftest items.
                            getProftest = new Gson().fromJson(response, new TypeToken<EnbekServicesDetail<EnbekProftest>>() {
                            }.getType());

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }

                        if (getProftest != null)
                            return getProftest;
                        else
                            return null;
                    }
                },
                url,
                null,
                listener, errorListener);

        request.setTag(ServicePrefixEnum.ENBEK.get());

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }

    /**
     * Same flow as getNotification, with EnbekSubscribe as the item type.
     */
    public static MgovRequest<EnbekServicesDetail> getSubscribe(Context context, String url, Response.Listener<EnbekServicesDetail> listener, Response.ErrorListener errorListener) {

        MgovRequest<EnbekServicesDetail> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<EnbekServicesDetail>() {
                    @Override
                    public EnbekServicesDetail parse(String response) {

                        Constants.logMessage("ENBEK JSON " + response);

                        EnbekServicesDetail getSubscribe;

                        try {

                            // The TypeToken makes Gson build EnbekSubscribe items; a malformed
                            // body returns null through the catch.
                            getSubscribe = new Gson().fromJson(response, new TypeToken<EnbekServicesDetail<EnbekSubscribe>>() {
                            }.getType());

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }
                        if (getSubscribe != null)
                            return getSubscribe;
                        else
                            return null;
                    }
                },
                url,
                null,
                listener, errorListener);

        request.setTag(ServicePrefixEnum.ENBEK.get());

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }


    /**
     * Same flow as getNotification, with EnbekCV as the item type; the POST to url carries no
     * body.
     */
    public static MgovRequest<EnbekServicesDetail> getEnbekCVs(Context context, String url, Response.Listener<EnbekServicesDetail> listener, Response.ErrorListener errorListener) {

        MgovRequest<EnbekServicesDetail> request = new MgovRequest<>(context, Request.Method.POST,
                new MgovResponseParser<EnbekServicesDetail>() {
                    @Override
                    public EnbekServicesDetail parse(String response) {


                        Constants.logMessage("ENBEK JSON " + response);

                        EnbekServicesDetail getCVs;

                        try {

                            // The TypeToken makes Gson build EnbekCV items, which callers receive
                            // through the raw EnbekServicesDetail.
                            getCVs = new Gson().fromJson(response, new TypeToken<EnbekServicesDetail<EnbekCV>>() {
                            }.getType());

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }

                        if (getCVs != null)
                            return getCVs;
                        else
                            return null;
                    }
                },
                url,
                null,
                listener, errorListener);

        request.setTag(ServicePrefixEnum.ENBEK.get());

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;

    }

}
