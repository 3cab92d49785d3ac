/*
 * Builds and queues requests for test-registration data: branches, programs and categories, free
 * test dates, registration status, regions, schedules, availability, applying and cancelling. Each
 * static method formats a path whose first segment is the caller's TAG and appends it to
 * UrlEnum.SERVICES_BASE_PATH. It wraps that URL and the caller's listeners in an MgovRequest, tags
 * the request with the same TAG, adds it to the RequestManager queue for the Context, and returns
 * it. Ten of the eleven methods pass an anonymous MgovResponseParser that turns the body into the
 * target type with Gson; getRegisterStatus passes the model class instead.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.BranchesBuilder;
import kz.fentabex.egov.mgov.model.CategoryTypeBuilder;
import kz.fentabex.egov.mgov.model.RegisterStatusBuilder;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.TestingDateBuilder;
import kz.fentabex.egov.mgov.model.p2510.AvailableResponse;
import kz.fentabex.egov.mgov.model.p2510.CancelResponse;
import kz.fentabex.egov.mgov.model.p2510.ProgramResponse;
import kz.fentabex.egov.mgov.model.p2510.RegionResponse;
import kz.fentabex.egov.mgov.model.p2510.ScheduleResponse;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static factory methods and no fields, so no state is kept between calls and the
 * methods can be called in any order.
 */
public class AdgsData {
    public static MgovRequest<ArrayList<BranchesBuilder>> getBranches(Context context, String TAG, Response.Listener<ArrayList<BranchesBuilder>> requestListener, Response.ErrorListener errorListener) {
        // With TAG "x" the URL is the base path followed by "/x/rest/adgs/branches"; TAG is
        // inserted unchanged, so a slash in it adds path segments.
        String path = String.format("/%s/rest/adgs/branches", TAG);

        MgovRequest<ArrayList<BranchesBuilder>> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<ArrayList<BranchesBuilder>>() {
                            @Override
                            public ArrayList<BranchesBuilder> parse(String response) {
                                // A TypeToken subclass is needed because
                                // ArrayList<BranchesBuilder> has no class literal; the anonymous
                                // subclass keeps the element type so Gson builds BranchesBuilder
                                // items rather than generic maps.
                                Type type = new TypeToken<ArrayList<BranchesBuilder>>() {
                                }.getType();
                                // A new Gson is made for every response, so the parser keeps
                                // nothing from one body to the next; the body must be a JSON array
                                // for this list type.
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        // The tag is the same string as the first path segment, so every request made with one TAG
        // carries the same tag.
        request.setTag(TAG);
        // The request is queued here, before it is returned, so callers get back a request that is
        // already in the queue.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<CategoryTypeBuilder>> getCategories(final String type_code, Context context, String TAG, Response.Listener<ArrayList<CategoryTypeBuilder>> requestListener, Response.ErrorListener errorListener) {

        // type_code is joined onto the pattern before formatting, so a '%' in it is read as a
        // format specifier and must not occur.
        String path = String.format("/%s/rest/adgs/olk-programs?typeCode=" + type_code, TAG);

        // Parsed exactly like getTypeOfCategories, into a list of CategoryTypeBuilder; only the
        // endpoint and the typeCode filter differ.
        MgovRequest<ArrayList<CategoryTypeBuilder>> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<ArrayList<CategoryTypeBuilder>>() {
                            @Override
                            public ArrayList<CategoryTypeBuilder> parse(String response) {
                                Type type = new TypeToken<ArrayList<CategoryTypeBuilder>>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same response shape as getCategories but with no filter.
     */
    public static MgovRequest<ArrayList<CategoryTypeBuilder>> getTypeOfCategories(Context context, String TAG, Response.Listener<ArrayList<CategoryTypeBuilder>> requestListener, Response.ErrorListener errorListener) {

        // The path has no query part, unlike getCategories, which asks olk-programs with a
        // typeCode.
        String path = String.format("/%s/rest/adgs/programs", TAG);

        MgovRequest<ArrayList<CategoryTypeBuilder>> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<ArrayList<CategoryTypeBuilder>>() {
                            @Override
                            public ArrayList<CategoryTypeBuilder> parse(String response) {
                                Type type = new TypeToken<ArrayList<CategoryTypeBuilder>>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ArrayList<TestingDateBuilder>> getDateOfTesting(Context context, String TAG,String branch_code, Response.Listener<ArrayList<TestingDateBuilder>> requestListener, Response.ErrorListener errorListener) {

        // branch_code is placed into the query unchanged by %s; a null branch_code gives the text
        // "null" in the URL.
        String path = String.format("/%s/rest/adgs/free-places2?branch-code=%s", TAG,branch_code);

        MgovRequest<ArrayList<TestingDateBuilder>> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<ArrayList<TestingDateBuilder>>() {
                            @Override
                            public ArrayList<TestingDateBuilder> parse(String response) {
                                Type type = new TypeToken<ArrayList<TestingDateBuilder>>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<RegisterStatusBuilder> getRegisterStatus(Context context, String TAG, String iin,String code_program, Response.Listener<RegisterStatusBuilder> requestListener, Response.ErrorListener errorListener) {

        // code_program is sent under the query name codeNpa, and iin comes first; with iin "A" and
        // code_program "B" the query is "?iin=A&codeNpa=B".
        String path = String.format("/%s/rest/adgs/register-status?iin=%s&codeNpa=%s", TAG,iin,code_program);

        // The RegisterStatusBuilder class is passed instead of a parser, so turning the body into
        // the result is left to that MgovRequest constructor.
        MgovRequest<RegisterStatusBuilder> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        RegisterStatusBuilder.class,
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<RegionResponse> getRegions(Context context, String TAG, Response.Listener<RegionResponse> requestListener, Response.ErrorListener errorListener) {
        // From here on the paths use /rest/app instead of /rest/adgs, and each response is read as
        // one object rather than a list.
        String path = String.format("/%s/rest/app/regions", TAG);

        MgovRequest<RegionResponse> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<RegionResponse>() {
                            @Override
                            public RegionResponse parse(String response) {
                                Type type = new TypeToken<RegionResponse>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ProgramResponse> getPrograms(Context context, String TAG, Response.Listener<ProgramResponse> requestListener, Response.ErrorListener errorListener) {
        String path = String.format("/%s/rest/app/programs", TAG);

        MgovRequest<ProgramResponse> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<ProgramResponse>() {
                            @Override
                            public ProgramResponse parse(String response) {
                                Type type = new TypeToken<ProgramResponse>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ScheduleResponse> getSchedule(Context context, String TAG, String regionCode,String programCode, String categoryCode,Response.Listener<ScheduleResponse> requestListener, Response.ErrorListener errorListener) {
        // The three codes fill the query in the order regionCode, programCode, categoryCode; with
        // "R", "P", "C" it is "?regionCode=R&programCode=P&categoryCode=C". All three are Strings,
        // so swapped arguments still compile but change the URL.
        String path = String.format("/%s/rest/app/schedule?regionCode=%s&programCode=%s&categoryCode=%s", TAG,regionCode,programCode,categoryCode);

        MgovRequest<ScheduleResponse> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<ScheduleResponse>() {
                            @Override
                            public ScheduleResponse parse(String response) {
                                Type type = new TypeToken<ScheduleResponse>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<AvailableResponse> checkTestAvailability(Context context, String TAG, String programCode,Response.Listener<AvailableResponse> requestListener, Response.ErrorListener errorListener) {
        // programCode is the only query value; a null gives the text "null", as with the other %s
        // values.
        String path = String.format("/%s/rest/app/test-availability?programCode=%s", TAG,programCode);

        MgovRequest<AvailableResponse> request =
                new MgovRequest<>(
                        context,
                        Request.Method.GET,
                        new MgovResponseParser<AvailableResponse>() {
                            @Override
                            public AvailableResponse parse(String response) {
                                Type type = new TypeToken<AvailableResponse>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        null,
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * json must be non-null because toString() is called on it; its text is sent as the POST body
     * with whatever keys the caller put in.
     */
    public static MgovRequest<RequestNumber> applyForTest(Context context, String TAG, JSONObject json,Response.Listener<RequestNumber> requestListener, Response.ErrorListener errorListener) {
        String path = String.format("/%s/rest/app/apply", TAG);

        MgovRequest<RequestNumber> request =
                new MgovRequest<>(
                        context,
                        Request.Method.POST,
                        new MgovResponseParser<RequestNumber>() {
                            @Override
                            public RequestNumber parse(String response) {
                                Type type = new TypeToken<RequestNumber>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        json.toString(),
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<CancelResponse> cancelForTest(Context context, String TAG, String programCode,Response.Listener<CancelResponse> requestListener, Response.ErrorListener errorListener) {
        String path = String.format("/%s/rest/app/cancel", TAG);
        // The body has a single key, programCode. If programCode is null, JSONObject.put removes
        // the key, so the body is sent as {}.
        JSONObject postData = new JSONObject();
        try {
            postData.put("programCode", programCode);
        } catch (JSONException e) {
            // put throws JSONException only for a null name or a non-finite number, and neither
            // occurs here, so this branch only prints the trace and the request is still sent.
            e.printStackTrace();
        }

        MgovRequest<CancelResponse> request =
                new MgovRequest<>(
                        context,
                        Request.Method.POST,
                        new MgovResponseParser<CancelResponse>() {
                            @Override
                            public CancelResponse parse(String response) {
                                Type type = new TypeToken<CancelResponse>() {
                                }.getType();
                                return new Gson().fromJson(response, type);
                            }
                        },
                        UrlEnum.SERVICES_BASE_PATH.get() + path,
                        postData.toString(),
                        requestListener,
                        errorListener);

        request.setTag(TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
