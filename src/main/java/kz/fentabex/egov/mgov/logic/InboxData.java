/*
 * Builds and queues the network requests for the single inbox: notifications, payment notices and
 * request history, with per-item details, documents, participants and seen or read marks. Every
 * method follows the same steps. It reads the stored token from SharedPreferencesUtils into the
 * ticket query parameter, appends a path or query suffix to a UrlEnum base, and wraps the result
 * in an MgovRequest with a target class, a Gson Type or a custom parser. It then tags the request
 * and adds it to the RequestManager singleton's queue. The returned request is already queued;
 * results arrive only through the listener or error listener.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Locale;

import kz.fentabex.egov.mgov.model.GovAgency;
import kz.fentabex.egov.mgov.model.HistoryDetail;
import kz.fentabex.egov.mgov.model.HistoryDocuments;
import kz.fentabex.egov.mgov.model.HistoryResources;
import kz.fentabex.egov.mgov.model.InboxPage;
import kz.fentabex.egov.mgov.model.Notification;
import kz.fentabex.egov.mgov.model.ParticipantsList;
import kz.fentabex.egov.mgov.model.PaymentNotification;
import kz.fentabex.egov.mgov.model.PaymentNotificationDetail;
import kz.fentabex.egov.mgov.model.ServiceResultDocument;
import kz.fentabex.egov.mgov.model.SourceSys;
import kz.fentabex.egov.mgov.model.StatusHistory;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

@SuppressWarnings("unused")
public class InboxData {

    /**
     * Tag for the list, count, document and mark requests. Volley lets a queue cancel every
     * request that carries one tag, so these can be dropped together without touching requests
     * under the other two tags.
     */
    public static final String VOLLEY_TAG = "oneinbox";
    /**
     * Used only by getAllUnreadCount in this class, which keeps the unread counter's request apart
     * from the other inbox traffic when cancelling by tag.
     */
    public static final String VOLLEY_TAG_MY_CABINET = "oneinbox_my_cabinet";
    /**
     * Carried by the single-item lookups (notification, payment and request detail, status
     * history, participants, resources), so cancelling VOLLEY_TAG leaves those requests running.
     */
    public static final String GCM_VOLLEY_TAG = "gcmoneinbox";

    /**
     * The reply is a JSON array mapped straight to GovAgency[]. Array classes keep their element
     * type at runtime, so no Type token is needed here.
     */
    public static MgovRequest<GovAgency[]> getNotificationTypes(Context context,
                                                                Listener<GovAgency[]> listener, ErrorListener errorListener) {

        // With token abc the suffix is /?ticket=abc. If getToken returned null, string
        // concatenation would put the text null into the URL.
        String params = "/?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<GovAgency[]> request = new MgovRequest<>(context, Request.Method.GET, GovAgency[].class, UrlEnum.ONE_INBOX_AGENCIES.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        // Adding to the shared queue is what sends the request. Returning it afterwards only gives
        // the caller a handle, for example to cancel it.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Asks the read endpoint for unread items only (read=false). A custom parser reduces the JSON
     * object reply to one integer instead of mapping it to a model class.
     */
    public static MgovRequest<Integer> getAllUnreadCount(Context context, Listener<Integer> listener, ErrorListener errorListener) {

        String params = "/?read=false&ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<Integer> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<Integer>() {
            @Override
            public Integer parse(String json) {
                JsonElement jsonElement = new JsonParser().parse(json);
                JsonObject obj = jsonElement.getAsJsonObject();
                // A reply like {"unreadItemCount": 7} hands 7 to the listener. If the reply is not
                // an object, getAsJsonObject throws; if the field is absent, get returns null and
                // getAsInt throws.
                return obj.get("unreadItemCount").getAsInt();
            }
        }, UrlEnum.ONE_INBOX_READ.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG_MY_CABINET);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Offset 0 and page 20 give /?offset=0&page=20&tableTypes=NOTIFICATION_ALL&ticket=<token>
     * after the ONE_INBOX_READ base.
     */
    public static MgovRequest<InboxPage<Notification>> getNotificationAll(Context context, int offset, int page, Listener<InboxPage<Notification>> listener, ErrorListener errorListener) {

        String params = String.format(Locale.getDefault(), "/?offset=%d&page=%d&tableTypes=NOTIFICATION_ALL&ticket=%s", offset, page, SharedPreferencesUtils.getToken(context));
        // A generic InboxPage<Notification> cannot be written as a Class literal, so the anonymous
        // TypeToken subclass captures the full parameterised type for Gson.
        Type type = new TypeToken<InboxPage<Notification>>() {}.getType();
        MgovRequest<InboxPage<Notification>> request = new MgovRequest<>(context, Request.Method.GET, type, UrlEnum.ONE_INBOX_READ.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same paging shape and base as getNotificationAll. Only tableTypes=PAYMENT_HISTORY and the
     * item type Gson builds differ.
     */
    public static MgovRequest<InboxPage<PaymentNotification>> getPaymentNotifications(Context context, int offset, int page, Listener<InboxPage<PaymentNotification>> listener, ErrorListener errorListener) {

        String params = String.format(Locale.getDefault(), "/?offset=%d&page=%d&tableTypes=PAYMENT_HISTORY&ticket=%s", offset, page, SharedPreferencesUtils.getToken(context));
        Type type = new TypeToken<InboxPage<PaymentNotification>>() {}.getType();
        MgovRequest<InboxPage<PaymentNotification>> request = new MgovRequest<>(context, Request.Method.GET, type, UrlEnum.ONE_INBOX_READ.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Unlike the other list methods, this one appends a -read/ suffix to the ONE_INBOX base and
     * puts the numeric type after a colon. Type 3, offset 10 and page 5 give
     * -read/?offset=10&page=5&tableTypes=NOTIFICATION:3&ticket=<token>.
     */
    public static MgovRequest<InboxPage<Notification>> getNotificationsByType(Context context, int offset, int page, int type, Listener<InboxPage<Notification>> listener, ErrorListener errorListener) {

        String params = String.format(Locale.getDefault(), "-read/?offset=%d&page=%d&tableTypes=NOTIFICATION:%d&ticket=%s", offset, page, type, SharedPreferencesUtils.getToken(context));
        // Named gsonType because the int parameter already takes the name type.
        Type gsonType = new TypeToken<InboxPage<Notification>>() {
        }.getType();
        MgovRequest<InboxPage<Notification>> request = new MgovRequest<>(context, Request.Method.GET, gsonType, UrlEnum.ONE_INBOX.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    // ----------------------------------------------------
    // notification methods

    public static MgovRequest<Notification> getNotificationDetail(Context context, int id, Listener<Notification> listener, ErrorListener errorListener) {

        // The id becomes a path segment: id 42 yields /42?ticket=<token> under
        // ONE_INBOX_NOTIFICATIONS, and the reply maps to one Notification.
        String params = String.format(Locale.getDefault(), "/%d?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<Notification> request = new MgovRequest<>(context, Request.Method.GET, Notification.class, UrlEnum.ONE_INBOX_NOTIFICATIONS.get() + params, null, listener, errorListener);
        request.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a PUT with a null body; both flags travel in the query as read=true&seen=true. The
     * reply is read as a Boolean.
     */
    public static MgovRequest<Boolean> markNotificationAsSeen(Context context, int id, Listener<Boolean> listener, ErrorListener errorListener) {

        String params = String.format(Locale.getDefault(), "/%d?read=true&seen=true&ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<Boolean> request = new MgovRequest<>(context, Request.Method.PUT, Boolean.class, UrlEnum.ONE_INBOX_NOTIFICATIONS.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    // ----------------------------------------------------
    // payment methods

    public static MgovRequest<Integer> getPaymentHistoryCount(Context context, Listener<Integer> listener, ErrorListener errorListener) {

        // Glues -payment-history-count to the ONE_INBOX base with no slash and counts unread
        // entries only. The reply body maps straight to Integer, whereas getAllUnreadCount picks a
        // field out of an object.
        String params = String.format(Locale.getDefault(), "-payment-history-count?read=false&ticket=%s", SharedPreferencesUtils.getToken(context));
        MgovRequest<Integer> request = new MgovRequest<>(context, Request.Method.GET, Integer.class, UrlEnum.ONE_INBOX.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<PaymentNotificationDetail> getPaymentHistoryDetail(Context context, int id, Listener<PaymentNotificationDetail> listener, ErrorListener errorListener) {

        // Id 42 gives /42/paymentHistory?ticket=<token> under ONE_INBOX_PAYMENTS. The request
        // carries GCM_VOLLEY_TAG like the other detail lookups.
        String params = String.format(Locale.getDefault(), "/%d/paymentHistory?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<PaymentNotificationDetail> request = new MgovRequest<>(context, Request.Method.GET, PaymentNotificationDetail.class, UrlEnum.ONE_INBOX_PAYMENTS.get() + params, null, listener, errorListener);
        request.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Returns one payment's documents as ServiceResultDocument[]. It carries VOLLEY_TAG, not the
     * detail tag, so it is cancelled together with the list requests.
     */
    public static MgovRequest<ServiceResultDocument[]> getPaymentDocuments(Context context, int id, Listener<ServiceResultDocument[]> listener, ErrorListener errorListener) {

        String params = String.format(Locale.getDefault(), "/%d/documents?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<ServiceResultDocument[]> request = new MgovRequest<>(context, Request.Method.GET, ServiceResultDocument[].class, UrlEnum.ONE_INBOX_PAYMENTS.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Boolean> markPaymentAsRead(Context context, int id, Listener<Boolean> listener, ErrorListener errorListener) {

        // This path keeps a slash before the query: id 42 gives
        // /42/?read=true&seen=true&ticket=<token>. markNotificationAsSeen builds /42?read=...
        // instead.
        String params = String.format(Locale.getDefault(), "/%d/?read=true&seen=true&ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<Boolean> request = new MgovRequest<>(context, Request.Method.PUT, Boolean.class, UrlEnum.ONE_INBOX_PAYMENTS.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    // ----------------------------------------------------
    // request history methods

    public static MgovRequest<SourceSys[]> getSourceSystems(Context context, Listener<SourceSys[]> listener, ErrorListener errorListener) {

        // Listed under request history. The -source-systems suffix is joined to ONE_INBOX with no
        // slash, and the array reply maps to SourceSys[].
        String params = "-source-systems?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<SourceSys[]> request = new MgovRequest<>(context, Request.Method.GET, SourceSys[].class, UrlEnum.ONE_INBOX.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<InboxPage<HistoryDetail>> getRequestHistoryAll(Context context, int offset, int page, Listener<InboxPage<HistoryDetail>> listener, ErrorListener errorListener) {

        // Uses the same paging parameters as the notification lists;
        // tableTypes=REQUEST_HISTORY_ALL selects the table.
        String params = String.format(Locale.getDefault(), "/?offset=%d&page=%d&tableTypes=REQUEST_HISTORY_ALL&ticket=%s", offset, page, SharedPreferencesUtils.getToken(context));
        Type type = new TypeToken<InboxPage<HistoryDetail>>() {}.getType();
        MgovRequest<InboxPage<HistoryDetail>> request = new MgovRequest<>(context, Request.Method.GET, type, UrlEnum.ONE_INBOX_READ.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<InboxPage<HistoryDetail>> getFilteredRequests(Context context, int offset, int page, int type, Listener<InboxPage<HistoryDetail>> listener, ErrorListener errorListener) {

        // The filtered form of getRequestHistoryAll on the same ONE_INBOX_READ base. Its suffix
        // starts with ? rather than /?, and the filter is the number after REQUEST_HISTORY:, so
        // type 2 gives tableTypes=REQUEST_HISTORY:2.
        String params = String.format(Locale.getDefault(), "?offset=%d&page=%d&tableTypes=REQUEST_HISTORY:%d&ticket=%s", offset, page, type, SharedPreferencesUtils.getToken(context));
        Type gsonType = new TypeToken<InboxPage<HistoryDetail>>() {}.getType();
        MgovRequest<InboxPage<HistoryDetail>> request = new MgovRequest<>(context, Request.Method.GET, gsonType, UrlEnum.ONE_INBOX_READ.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<HistoryDetail> getRequestHistoryDetail(Context context, int id, Listener<HistoryDetail> listener, ErrorListener errorListener) {

        // Id 42 gives /42/?ticket=<token> under ONE_INBOX_REQUESTS. The reply maps to a single
        // HistoryDetail, the same type the paged lists hold.
        String params = String.format(Locale.getDefault(), "/%d/?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<HistoryDetail> request = new MgovRequest<>(context, Request.Method.GET, HistoryDetail.class, UrlEnum.ONE_INBOX_REQUESTS.get() + params, null, listener, errorListener);
        request.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Boolean> markRequestHistoryAsSeen(Context context, int id, Listener<Boolean> listener, ErrorListener errorListener) {

        // Same query as markPaymentAsRead, but sent to ONE_INBOX_REQUESTS: a PUT with a null body
        // and a Boolean reply.
        String params = String.format(Locale.getDefault(), "/%d/?read=true&seen=true&ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<Boolean> request = new MgovRequest<>(context, Request.Method.PUT, Boolean.class, UrlEnum.ONE_INBOX_REQUESTS.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    // ----------------------------------------------------

    public static MgovRequest<HistoryDocuments[]> getHistoryDocuments(Context context, int id, Listener<HistoryDocuments[]> listener, ErrorListener errorListener) {

        // The methods from here on hang sub-resources off one request id under ONE_INBOX_REQUESTS
        // (/attachment, /messages, /participants, /participantMessages, /resources). Each reply is
        // parsed as an array of its model class. Only this attachment lookup uses VOLLEY_TAG.
        String params = String.format(Locale.getDefault(), "/%d/attachment?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<HistoryDocuments[]> request = new MgovRequest<>(context, Request.Method.GET, HistoryDocuments[].class, UrlEnum.ONE_INBOX_REQUESTS.get() + params, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<StatusHistory[]> getStatusHistory(Context context, int id, Listener<StatusHistory[]> listener, ErrorListener errorListener) {

        // Status history comes from the messages sub-path as StatusHistory[].
        String params = String.format(Locale.getDefault(), "/%d/messages?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<StatusHistory[]> request = new MgovRequest<>(context, Request.Method.GET, StatusHistory[].class, UrlEnum.ONE_INBOX_REQUESTS.get() + params, null, listener, errorListener);
        request.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ParticipantsList[]> getParticipantsList(Context context, int id, Listener<ParticipantsList[]> listener, ErrorListener errorListener) {

        String params = String.format(Locale.getDefault(), "/%d/participants?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<ParticipantsList[]> request = new MgovRequest<>(context, Request.Method.GET, ParticipantsList[].class, UrlEnum.ONE_INBOX_REQUESTS.get() + params, null, listener, errorListener);
        request.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ParticipantsList[]> getParticipantsStatusList(Context context, int id, Listener<ParticipantsList[]> listener, ErrorListener errorListener) {

        // Reads participantMessages rather than participants, yet decodes into the same
        // ParticipantsList[] as getParticipantsList, so that one class must fit both replies.
        String params = String.format(Locale.getDefault(), "/%d/participantMessages?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<ParticipantsList[]> request = new MgovRequest<>(context, Request.Method.GET, ParticipantsList[].class, UrlEnum.ONE_INBOX_REQUESTS.get() + params, null, listener, errorListener);
        request.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<HistoryResources[]> getHistoryResources(Context context, int id, Listener<HistoryResources[]> listener, ErrorListener errorListener) {

        // Id 42 gives /42/resources?ticket=<token>, mapped to HistoryResources[].
        String params = String.format(Locale.getDefault(), "/%d/resources?ticket=%s", id, SharedPreferencesUtils.getToken(context));
        MgovRequest<HistoryResources[]> request = new MgovRequest<>(context, Request.Method.GET, HistoryResources[].class, UrlEnum.ONE_INBOX_REQUESTS.get() + params, null, listener, errorListener);
        request.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
