/*
 * Builds and queues Volley requests for a patient's medical data, plus one POST that submits an
 * appointment. Each method formats a UrlEnum template or a literal path with the IIN, the ticket
 * and any ids. It wraps the URL in an MgovRequest that turns the body into the typed result, tags
 * the request and hands it to the RequestManager singleton queue. The lookup calls take a growing
 * list of ids: moId for services, then serviceId for doctors, then doctorId for time intervals.
 * sendRequestInfo takes all of them plus a date and timeId, and the methods share no state.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kz.fentabex.egov.mgov.model.DoctorDictionary;
import kz.fentabex.egov.mgov.model.MedicalMODictionary;
import kz.fentabex.egov.mgov.model.MedicalProfile;
import kz.fentabex.egov.mgov.model.MedicalServicesDictionary;
import kz.fentabex.egov.mgov.model.ReceptionIntervalsDictionary;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalData {

    /**
     * The result type comes from the class passed to MgovRequest, so the request's Gson converts
     * the JSON body into a MedicalProfile; the returned request is already queued.
     */
    public static MgovRequest<MedicalProfile> getHealthProfile(Context context, String iin, String ticket, final Response.Listener<MedicalProfile> listener, Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.HEALTH_PROFILE.get(), iin, ticket);

        MgovRequest<MedicalProfile> mgovRequest = new MgovRequest<>(context, Request.Method.GET, MedicalProfile.class, url, null, listener, errorListener);
        // The lookup methods all use the IIN as the tag, so every medical request for one patient
        // can be matched by that tag in the queue; sendRequestInfo tags with the ticket instead.
        mgovRequest.setTag(iin);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    /**
     * Same flow as getHealthProfile with the PATIENT_ADDRESS template; PatientAddress resolves
     * from this package, which is why it has no import.
     */
    public static MgovRequest<PatientAddress> getPatientAddress(Context context, String iin, String ticket, final Response.Listener<PatientAddress> listener, Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.PATIENT_ADDRESS.get(), iin, ticket);

        MgovRequest<PatientAddress> mgovRequest = new MgovRequest<>(context, Request.Method.GET, PatientAddress.class, url, null, listener, errorListener);
        mgovRequest.setTag(iin);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    /**
     * Uses the MEDICAL_ORGANIZATION_ADDRESS template but converts the body into a single
     * MedicalMODictionary object rather than an array.
     */
    public static MgovRequest<MedicalMODictionary> getMedicalMOAttachment(Context context, String iin, String ticket, final Response.Listener<MedicalMODictionary> listener, Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.MEDICAL_ORGANIZATION_ADDRESS.get(), iin, ticket);

        MgovRequest<MedicalMODictionary> mgovRequest = new MgovRequest<>(context, Request.Method.GET, MedicalMODictionary.class, url, null, listener, errorListener);
        mgovRequest.setTag(iin);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    public static MgovRequest<MedicalServicesDictionary[]> getMedicalServices(Context context, String iin, String ticket, String moId, final Response.Listener<MedicalServicesDictionary[]> listener, Response.ErrorListener errorListener) {
        // moId fills both the third and fourth format arguments, so the arguments run iin, ticket,
        // moId, moId; with moId 7 both of those positions receive 7.
        String url = String.format(UrlEnum.MEDICAL_SERVICE_IDENTIFICATION.get(), iin, ticket, moId, moId);

        // The class-based request is the one that is tagged, queued and returned, so Gson converts
        // the response into a MedicalServicesDictionary array.
        MgovRequest<MedicalServicesDictionary[]> mgovRequest = new MgovRequest<>(context, Request.Method.GET, MedicalServicesDictionary[].class, url, null, listener, errorListener);
        // this parser-based request is built but never queued
        new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<MedicalServicesDictionary[]>() {
            @Override
            public MedicalServicesDictionary[] parse(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response, MedicalServicesDictionary[].class);
            }
        }, url, null, listener, errorListener);
        mgovRequest.setTag(iin);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    public static MgovRequest<DoctorDictionary[]> getDoctors(Context context, String iin, String ticket, String moId, String serviceId, final Response.Listener<DoctorDictionary[]> listener, Response.ErrorListener errorListener) {
        // The arguments run iin, ticket, moId twice, then serviceId, so serviceId is the fifth
        // argument.
        String url = String.format(UrlEnum.DOCTOR_SERVICE_IDENTIFICATION.get(), iin, ticket, moId, moId, serviceId);

        MgovRequest<DoctorDictionary[]> mgovRequest = new MgovRequest<>(context, Request.Method.GET, DoctorDictionary[].class, url, null, listener, errorListener);
        // this parser-based request is built but never queued
        new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<DoctorDictionary[]>() {
            @Override
            public DoctorDictionary[] parse(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response, DoctorDictionary[].class);
            }
        }, url, null, listener, errorListener);

        mgovRequest.setTag(iin);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    public static MgovRequest<ReceptionIntervalsDictionary[]> getTimeIntervals(Context context, String iin, String ticket, String moId, String serviceId, String doctorId, final Response.Listener<ReceptionIntervalsDictionary[]> listener, Response.ErrorListener errorListener) {
        // Same argument order as getDoctors, with doctorId appended as the sixth argument.
        String url = String.format(UrlEnum.TIME_INTERVALS_IDENTIFICATION.get(), iin, ticket, moId, moId, serviceId, doctorId);

        MgovRequest<ReceptionIntervalsDictionary[]> mgovRequest = new MgovRequest<>(context, Request.Method.GET, ReceptionIntervalsDictionary[].class, url, null, listener, errorListener);
        // this parser-based request is built but never queued
        new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<ReceptionIntervalsDictionary[]>() {
            @Override
            public ReceptionIntervalsDictionary[] parse(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response, ReceptionIntervalsDictionary[].class);
            }
        }, url, null, listener, errorListener);

        mgovRequest.setTag(iin);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

    /**
     * Unlike the lookups, the ticket goes into the path rather than the query, the URL is prefixed
     * with SERVICES_BASE_PATH, and the method is POST with a JSON body.
     */
    public static MgovRequest<String> sendRequestInfo(Context context, String ticket, String iin, String receptionDate, String moId, String serviceId, String doctorId, String timeId, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = String.format("/%s/rest/app/send-from-telegram", ticket);

        JSONObject jsonObject = new JSONObject();

        try {
            // The same IIN value fills both declarantUin and uin.
            jsonObject.put("declarantUin", iin);
            jsonObject.put("uin", iin);
            jsonObject.put("receptionDate", receptionDate);
            jsonObject.put("moId", moId);
            jsonObject.put("medServiceId", serviceId);
            jsonObject.put("doctorId", doctorId);
            jsonObject.put("receptionIntervalId", timeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MgovRequest<String> mgovRequest = new MgovRequest<>(context, Request.Method.POST, new MgovResponseParser<String>() {
            @Override
            public String parse(String response) {
                // Only the requestNumber field is read, and Gson turns it into a String. A body
                // with requestNumber 123 yields "123", and a missing field yields null.
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                Type type = new TypeToken<String>() {
                }.getType();
                String temp = new Gson().fromJson(object.get("requestNumber"), type);
                return temp;
            }
        }, UrlEnum.SERVICES_BASE_PATH.get() + url, jsonObject.toString(), listener, errorListener);
        // Tagged with the ticket rather than the IIN, so it falls outside the IIN tag used by the
        // lookup requests.
        mgovRequest.setTag(ticket);

        RequestManager.getInstance(context).addToRequestQueue(mgovRequest);
        return mgovRequest;
    }

}
