/*
 * Builds and queues the HTTP calls behind the private-cabinet settings: notification subscriptions
 * and channels, setting properties such as notification language and do-not-disturb, and billing
 * message limits. Each static method joins a UrlEnum base with a path and query and appends the
 * session ticket, read from SharedPreferencesUtils.getToken at call time. It wraps the URL in an
 * MgovRequest carrying the caller's listeners, tags it with VOLLEY_TAG, enqueues it through
 * RequestManager and returns it. The class has no mutable fields, so nothing is kept between
 * calls. Requests take either a model class or a custom MgovResponseParser, and the parser form
 * appears only where the body needs extra handling.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

import kz.fentabex.egov.mgov.model.BillingLimitInfo;
import kz.fentabex.egov.mgov.model.EgovSettingsEnum;
import kz.fentabex.egov.mgov.model.GlobalNotificationChannelsModel;
import kz.fentabex.egov.mgov.model.NotificationCategoryResponse;
import kz.fentabex.egov.mgov.model.NotificationChannelModel;
import kz.fentabex.egov.mgov.model.NotificationListModel;
import kz.fentabex.egov.mgov.model.NotificationResponse;
import kz.fentabex.egov.mgov.model.NotificationSubscribesModel;
import kz.fentabex.egov.mgov.model.PrivateCabinetBillingModal;
import kz.fentabex.egov.mgov.model.PrivateCabinetResponseModel;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class SettingsData {
    /**
     * Tag set on every request built here, so all pending settings calls can be cancelled at once
     * through Volley's tag-based cancelAll, while the returned request lets a caller cancel just
     * one.
     */
    public static final String VOLLEY_TAG = "settings";

    /**
     * GET /notification-list under the subscribe base with only the ticket in the query. The null
     * body argument means nothing is sent beyond the URL, and the reply reaches listener as a
     * NotificationListModel.
     */
    public static MgovRequest<NotificationListModel> getAgenciesNotifications (Context context, Response.Listener<NotificationListModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + "/notification-list?ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<NotificationListModel> request = new MgovRequest<>(context, Request.Method.GET, NotificationListModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        // Every call here goes on the queue from getRequestQueue_2, except the two PP_RECOMMENDER
        // calls at the end, which use addToRequestQueue.
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Same shape as getAgenciesNotifications, but it reads /notification-category and maps the
     * reply to NotificationCategoryResponse.
     */
    public static MgovRequest<NotificationCategoryResponse> getNotificationsByCategory (Context context,Response.Listener<NotificationCategoryResponse> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + "/notification-category?ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<NotificationCategoryResponse> request = new MgovRequest<>(context, Request.Method.GET, NotificationCategoryResponse.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Fetches the subscriptions of one type. type is inserted by %s exactly as given, so type A
     * with ticket t yields /subscribes?type=A&ticket=t, and a null type is written as the text
     * null.
     */
    public static MgovRequest<NotificationSubscribesModel> getNotificationSubscribes(Context context, final String type, Response.Listener<NotificationSubscribesModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + String.format("/subscribes?type=%s&ticket=%s", type, SharedPreferencesUtils.getToken(context));
        // A custom parser is used instead of plain class mapping because each entry must be
        // stamped with the requested type after Gson builds the model. type is declared final so
        // this anonymous class can capture it.
        MgovResponseParser parser = new MgovResponseParser<NotificationSubscribesModel>() {
            @Override
            public NotificationSubscribesModel parse(String strResponse) {
                NotificationSubscribesModel model = new Gson().fromJson(strResponse, NotificationSubscribesModel.class);
                // Requires subscriptionList in the response, since its length is read directly; an
                // absent array leaves the field null and this loop throws. Entries are changed in
                // place, so with type A and three entries, all three end up with subscriptionType
                // A.
                for (int i = 0; i < model.subscriptionList.length; i++) {
                    model.subscriptionList[i].subscriptionType = type;
                }
                return model;
            }
        };
        MgovRequest<NotificationSubscribesModel> request = new MgovRequest<>(context, Request.Method.GET, parser, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Reads the single property keyed NOTIFICATION_DO_NOT_DISTURB from the v2 settings base as a
     * GET. getSettingProperty builds the same kind of query for any key.
     */
    public static MgovRequest<PrivateCabinetResponseModel> getDoNotDisturbProperty(Context context, Response.Listener<PrivateCabinetResponseModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + "/property?key=NOTIFICATION_DO_NOT_DISTURB&ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<PrivateCabinetResponseModel > request = new MgovRequest<>(context, Request.Method.GET, PrivateCabinetResponseModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Reads the NOTIFICATION_LANGUAGE property. getNotificationsLanguage builds an identical GET
     * with the same URL, model and queue.
     */
    public static MgovRequest<PrivateCabinetResponseModel> getLanguageProperty(Context context, Response.Listener<PrivateCabinetResponseModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + "/property?key=NOTIFICATION_LANGUAGE&ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<>(context, Request.Method.GET, PrivateCabinetResponseModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * GET /billing-limitations under the billing base, mapped to PrivateCabinetBillingModal.
     */
    public static MgovRequest<PrivateCabinetBillingModal> getLimitsList(Context context, Response.Listener<PrivateCabinetBillingModal> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_BILLING.get() + "/billing-limitations?ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<PrivateCabinetBillingModal> request = new MgovRequest<>(context, Request.Method.GET, PrivateCabinetBillingModal.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * GET /billing-limit-info. setMessagesLimit replies with the same BillingLimitInfo model, so
     * one listener type can handle both reading and changing the limit.
     */
    public static MgovRequest<BillingLimitInfo> getLimitInfo(Context context, Response.Listener<BillingLimitInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_BILLING.get() + "/billing-limit-info?ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<BillingLimitInfo> request = new MgovRequest<>(context, Request.Method.GET, BillingLimitInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Sets the limit with a PUT whose amount is part of the path rather than a body, since the
     * body is null. %d is formatted under Locale.getDefault(), so the digits follow that locale:
     * amount 50 under an English locale gives /billing-limit/50?ticket=t, and -5 gives
     * /billing-limit/-5.
     */
    public static MgovRequest<BillingLimitInfo> setMessagesLimit(Context context, int amount, Response.Listener<BillingLimitInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_BILLING.get() + String.format(Locale.getDefault(), "/billing-limit/%d?ticket=%s", amount, SharedPreferencesUtils.getToken(context));
        MgovRequest<BillingLimitInfo> request = new MgovRequest<>(context, Request.Method.PUT, BillingLimitInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Builds exactly the same PUT as setMessagesLimit, with identical path, method, model, tag and
     * queue.
     */
    public static MgovRequest<BillingLimitInfo> setMessagesLimit2(Context context, int amount, Response.Listener<BillingLimitInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_BILLING.get() + String.format(Locale.getDefault(), "/billing-limit/%d?ticket=%s", amount, SharedPreferencesUtils.getToken(context));
        MgovRequest<BillingLimitInfo> request = new MgovRequest<>(context, Request.Method.PUT, BillingLimitInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * GET /global-subscribes, mapped to GlobalNotificationChannelsModel. subscribeGlobalChannel
     * and unsubscribeGlobalChannel write on the same subscribe base by channel id.
     */
    public static MgovRequest<GlobalNotificationChannelsModel> getGlobalNotificationChannels(Context context, Response.Listener<GlobalNotificationChannelsModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + "/global-subscribes?ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<GlobalNotificationChannelsModel> request = new MgovRequest<>(context, Request.Method.GET, GlobalNotificationChannelsModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * GET /channels, mapped to NotificationChannelModel.
     */
    public static MgovRequest<NotificationChannelModel> getNotificationChannels(Context context, Response.Listener<NotificationChannelModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + "/channels?ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<NotificationChannelModel> request = new MgovRequest<>(context, Request.Method.GET, NotificationChannelModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * PUT /subscribe with all four values in the query and no body. Both ids use %d under the
     * default locale, and type uses %s as given: channel 3, type id 12, type A and ticket t give
     * /subscribe?channelId=3&notificationTypeId=12&type=A&ticket=t. An overload further down takes
     * a boolean instead and sends no type.
     */
    public static MgovRequest<ResponseInfo> subscribeNotification(Context context, int channelId, int notificationId, String type, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + String.format(Locale.getDefault(), "/subscribe?channelId=%d&notificationTypeId=%d&type=%s&ticket=%s", channelId, notificationId, type, SharedPreferencesUtils.getToken(context));
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, Request.Method.PUT, ResponseInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * This builds the same query as subscribeNotification above, on the unsubscribe path.
     */
    public static MgovRequest<ResponseInfo> unsubscribeNotification(Context context, int channelId, int notificationId, String type, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + String.format(Locale.getDefault(), "/unsubscribe?channelId=%d&notificationTypeId=%d&type=%s&ticket=%s", channelId, notificationId, type, SharedPreferencesUtils.getToken(context));
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, Request.Method.PUT, ResponseInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Writes any property. The key is whatever setting.toString() returns, and value is inserted
     * by %s unchanged, so both must already be valid inside a query string. Key K, value V and
     * ticket t give a PUT to /property?key=K&value=V&ticket=t. The whole body is mapped to
     * PrivateCabinetResponseModel, unlike setNotificationsLanguage, which maps only its response
     * member.
     */
    public static MgovRequest<PrivateCabinetResponseModel> changeSetting(Context context, EgovSettingsEnum setting, String value, Response.Listener<PrivateCabinetResponseModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + String.format("/property?key=%s&value=%s&ticket=%s", setting.toString(), value, SharedPreferencesUtils.getToken(context));
        MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<>(context, Request.Method.PUT, PrivateCabinetResponseModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Read counterpart of changeSetting: the same /property path without value, sent as a GET.
     */
    public static MgovRequest<PrivateCabinetResponseModel> getSettingProperty(Context context, EgovSettingsEnum setting, Response.Listener<PrivateCabinetResponseModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + String.format("/property?key=%s&ticket=%s", setting.toString(), SharedPreferencesUtils.getToken(context));
        MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<>(context, Request.Method.GET, PrivateCabinetResponseModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Subscribes to a whole channel by id. %s prints the boxed int through toString, so the
     * default locale does not change it: channel 7 gives /channel-subscribe?channelId=7&ticket=t.
     */
    public static MgovRequest<ResponseInfo> subscribeGlobalChannel(Context context, int channelId, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + String.format(Locale.getDefault(), "/channel-subscribe?channelId=%s&ticket=%s",channelId, SharedPreferencesUtils.getToken(context));
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, Request.Method.PUT, ResponseInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Mirror of subscribeGlobalChannel on /channel-unsubscribe, formatted the same way.
     */
    public static MgovRequest<ResponseInfo> unsubscribeGlobalChannel(Context context, int channelId, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + String.format(Locale.getDefault(), "/channel-unsubscribe?channelId=%s&ticket=%s",channelId, SharedPreferencesUtils.getToken(context));
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, Request.Method.PUT, ResponseInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Unlike setNotificationsLanguage, this read maps the whole response body, not a nested
     * response member.
     */
    public static MgovRequest<PrivateCabinetResponseModel> getNotificationsLanguage(Context context, Response.Listener<PrivateCabinetResponseModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + "/property?key=NOTIFICATION_LANGUAGE&ticket="+SharedPreferencesUtils.getToken(context);
        MgovRequest<PrivateCabinetResponseModel > request = new MgovRequest<>(context, Request.Method.GET, PrivateCabinetResponseModel.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Writes NOTIFICATION_LANGUAGE with language inserted by %s as given. Language X and ticket t
     * give a PUT to /property?key=NOTIFICATION_LANGUAGE&value=X&ticket=t.
     */
    public static MgovRequest<PrivateCabinetResponseModel> setNotificationsLanguage(Context context, String language, Response.Listener<PrivateCabinetResponseModel> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SETTINGS_V2.get() + String.format("/property?key=NOTIFICATION_LANGUAGE&value=%s&ticket=%s",language, SharedPreferencesUtils.getToken(context));
        // A custom parser is used because the model sits inside a response member of the JSON body
        // rather than at its top level.
        MgovResponseParser parser = new MgovResponseParser<PrivateCabinetResponseModel>() {
            @Override
            public PrivateCabinetResponseModel parse(String strResponse) {
                // getAsJsonObject throws IllegalStateException if the top level is not an object.
                // If there is no response member, get returns null and Gson's fromJson on a null
                // element returns null, so listener receives a null model.
                JsonObject responseObject = new JsonParser().parse(strResponse).getAsJsonObject();
                PrivateCabinetResponseModel response = new Gson().fromJson(responseObject.get("response"), PrivateCabinetResponseModel.class);
                return response;
            }
        };
        MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<>(context, Request.Method.PUT, parser, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Overload that picks /subscribe or /unsubscribe from isSubscribe and sends no type parameter.
     * action is joined into the pattern before formatting, and only the two fixed words can appear
     * there, so no stray % reaches the formatter. isSubscribe false, channel 3, type id 12 and
     * ticket t give /unsubscribe?channelId=3&notificationTypeId=12&ticket=t.
     */
    public static MgovRequest<ResponseInfo> subscribeNotification(Context context, boolean isSubscribe, int channelId, int notificationTypeId, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        String action = isSubscribe ? "subscribe" : "unsubscribe";
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + String.format(Locale.getDefault(), "/"+action+"?channelId=%s&notificationTypeId=%s&ticket=%s", channelId, notificationTypeId, SharedPreferencesUtils.getToken(context));
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, Request.Method.PUT, ResponseInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Fetches one notification by id. id is concatenated into the format pattern itself, so it
     * must not contain %, which String.format would read as a conversion; id 42 gives
     * /notification/42?ticket=t.
     */
    public static MgovRequest<NotificationResponse> getNotification(Context context, String id, Response.Listener<NotificationResponse> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + String.format("/notification/" + id + "?ticket=%s",SharedPreferencesUtils.getToken(context));
        MgovRequest<NotificationResponse> request = new MgovRequest<>(context, Request.Method.GET, NotificationResponse.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * PUT to /subscribe/PP_RECOMMENDER on PRIVATE_CABINET_BASE_PATH_V2, a different base from the
     * other subscription calls, with only the ticket in the query.
     */
    public static MgovRequest<ResponseInfo> subscribeTbtSection(Context context, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + String.format(Locale.getDefault(), "/subscribe/PP_RECOMMENDER?ticket=%s", SharedPreferencesUtils.getToken(context));
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, Request.Method.PUT, ResponseInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        // Enqueued through addToRequestQueue rather than getRequestQueue_2, and
        // unsubscribeTbtSection does the same.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Reverse of subscribeTbtSection: same base and PP_RECOMMENDER segment on the /unsubscribe
     * path, a PUT with no body.
     */
    public static MgovRequest<ResponseInfo> unsubscribeTbtSection(Context context, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        String url = UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + String.format(Locale.getDefault(), "/unsubscribe/PP_RECOMMENDER?ticket=%s", SharedPreferencesUtils.getToken(context));
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, Request.Method.PUT, ResponseInfo.class, url, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

}
