/*
 * Builds and enqueues the HTTP calls behind the inbox screens: paged notification, request-history
 * and payment lists, per-item details and attachments, read marks, filter lists, text search,
 * surveys with their comments and likes, and approval process actions. Every public method follows
 * the same path: it formats an endpoint URL from a UrlEnum template, usually adding the session
 * token from SharedPreferencesUtils as a ticket, and wraps it in an MgovRequest with a Gson
 * response type, or with a custom parser for the survey type lists. It then tags the request and
 * queues it through the RequestManager singleton. The request is returned so the caller can keep
 * or cancel it, and results arrive asynchronously through the supplied Volley listeners. The class
 * holds no state of its own apart from the two tag constants.
 */
package kz.fentabex.egov.mgov.logic.oneinbox;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxSectionFragment;
import kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxSurveyListFragment;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.MgovResponseParser;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.SurveyAssessmentBuilder;
import kz.fentabex.egov.mgov.model.approval.MSignInfo;
import kz.fentabex.egov.mgov.model.approval.ProcessInfo;
import kz.fentabex.egov.mgov.model.approval.ProcessRequest;
import kz.fentabex.egov.mgov.model.approval.ReceiveResponse;
import kz.fentabex.egov.mgov.model.oneinbox.Attachment;
import kz.fentabex.egov.mgov.model.oneinbox.BaseInboxItem;
import kz.fentabex.egov.mgov.model.oneinbox.FullNotification;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetail;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetailStatus;
import kz.fentabex.egov.mgov.model.oneinbox.InboxPage;
import kz.fentabex.egov.mgov.model.oneinbox.MessagesResources;
import kz.fentabex.egov.mgov.model.oneinbox.Notification;
import kz.fentabex.egov.mgov.model.oneinbox.Participant;
import kz.fentabex.egov.mgov.model.oneinbox.ParticipantMessages;
import kz.fentabex.egov.mgov.model.oneinbox.PaymentDocument;
import kz.fentabex.egov.mgov.model.oneinbox.PaymentHistory;
import kz.fentabex.egov.mgov.model.oneinbox.PaymentMessage;
import kz.fentabex.egov.mgov.model.oneinbox.PaymentNotification;
import kz.fentabex.egov.mgov.model.oneinbox.RecordInfo;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyCommentListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyPropertyTypesBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.v2.BillingInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Categories;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Filter;
import kz.fentabex.egov.mgov.model.oneinbox.v2.GovAgencies;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Messages;
import kz.fentabex.egov.mgov.model.oneinbox.v2.NotificationInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentHistoryInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentUnreadCount;
import kz.fentabex.egov.mgov.model.oneinbox.v2.SourceSystems;
import kz.fentabex.egov.mgov.model.oneinbox.v2.UnreadCount;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2BaseInboxItem;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2HistoryDetail;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2Notification;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2PaymentHistory;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Workflow for retrieving data from OneInbox.
 */
public class OneInboxData {

    /**
     * Tag set on almost every request here, so a screen can drop all pending inbox calls at once
     * with Volley's cancel-by-tag without touching other traffic.
     */
    public static final String VOLLEY_TAG = "oneinbox";
    /**
     * Separate tag used only by V2GetMessagesByQuery, so outstanding search requests can be
     * cancelled on their own, for example when the query text changes, while list and detail loads
     * keep running.
     */
    public static final String SEARCH_VOLLEY_TAG = "oneinbox_search";

    /**
     * Loads one page of the legacy payment history list. The request is queued before it is
     * returned, so by the time the caller holds it the network call may already be in flight.
     */
    public static MgovRequest<InboxPage<PaymentNotification>> getPaymentNotifications(Context ctx, int pageSize, int pageNum,
                                                                                      Response.Listener<InboxPage<PaymentNotification>> listener,
                                                                                      Response.ErrorListener errorListener) {
        // The pageSize argument goes into the offset parameter and pageNum into page; for example
        // pageSize 20 and pageNum 2 produce
        // "/?offset=20&page=2&tableTypes=PAYMENT_HISTORY&ticket=" followed by the stored token.
        String GET_PAYMENT = UrlEnum.ONE_INBOX_READ.get() + String.format(Locale.getDefault(),"/?offset=%d&page=%d&tableTypes=PAYMENT_HISTORY&ticket=%s", pageSize, pageNum, SharedPreferencesUtils.getToken(ctx));
        // An anonymous TypeToken subclass keeps the full generic type
        // InboxPage<PaymentNotification> at runtime; a plain class literal would lose the element
        // type and Gson could not build PaymentNotification items.
        Type responseType = new TypeToken<InboxPage<PaymentNotification>>() {}.getType();
        MgovRequest<InboxPage<PaymentNotification>> notificationRequest = new MgovRequest<>(ctx, Request.Method.GET,responseType, GET_PAYMENT, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Same paging scheme as getPaymentNotifications, but with the NOTIFICATION_ALL table type, so
     * it returns all notifications regardless of category.
     */
    public static MgovRequest<InboxPage<Notification>> getNotificationAll(Context ctx, int pageSize, int pageNum,
                                                                          Response.Listener<InboxPage<Notification>> listener,
                                                                          Response.ErrorListener errorListener) {
        String GET_NOTIFICATIONS_ALL = UrlEnum.ONE_INBOX_READ.get() + String.format(Locale.getDefault(),"/?offset=%d&page=%d&tableTypes=NOTIFICATION_ALL&ticket=%s", pageSize, pageNum, SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<InboxPage<Notification>>() {}.getType();
        MgovRequest<InboxPage<Notification>> notificationRequest = new MgovRequest<>(ctx, Request.Method.GET,responseType,
                GET_NOTIFICATIONS_ALL, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Paged list of every request-history entry, using the REQUEST_HISTORY_ALL table type and the
     * same offset/page mapping as the two methods above.
     */
    public static MgovRequest<InboxPage<HistoryDetail>> getRequestHistoryAll(Context ctx, int pageSize, int pageNum,
                                                                             Response.Listener<InboxPage<HistoryDetail>> listener,
                                                                             Response.ErrorListener errorListener) {

        String GET_REQUEST_HISTORY_ALL = UrlEnum.ONE_INBOX_READ.get() + String.format(Locale.getDefault(),"/?offset=%d&page=%d&tableTypes=REQUEST_HISTORY_ALL&ticket=%s", pageSize, pageNum, SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<InboxPage<HistoryDetail>>() {}.getType();
        MgovRequest<InboxPage<HistoryDetail>> notificationRequest = new MgovRequest<>(ctx, Request.Method.GET,responseType, GET_REQUEST_HISTORY_ALL, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Fetches the status timeline of one request; erms is placed unchanged into the first slot of
     * the template and the token into the second, so the template's placeholder order must stay
     * erms first, ticket second.
     */
    public static MgovRequest<ArrayList<HistoryDetailStatus>> GetRequestStatusHistory(Context ctx, String erms, Response.Listener<ArrayList<HistoryDetailStatus>> listener,
                                                                         Response.ErrorListener errorListener) {

        String GET_REQUEST_ERMS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY.get(), erms, SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<HistoryDetailStatus>>() {}.getType();
        MgovRequest<ArrayList<HistoryDetailStatus>> notificationRequest = new MgovRequest<>(ctx, Request.Method.GET,responseType, GET_REQUEST_ERMS, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Same URL scheme as GetRequestStatusHistory but a different endpoint, decoding the body as a
     * list of MessagesResources.
     */
    public static MgovRequest<ArrayList<MessagesResources>> GetRequestStatusHistoryMessagesResources(Context ctx, String erms, Response.Listener<ArrayList<MessagesResources>> listener,
                                                                                          Response.ErrorListener errorListener) {

        String GET_REQUEST_ERMS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY_RESOURCES.get(), erms, SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<MessagesResources>>() {}.getType();
        MgovRequest<ArrayList<MessagesResources>> notificationRequest = new MgovRequest<>(ctx, Request.Method.GET,responseType, GET_REQUEST_ERMS, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Loads the attachment list for the request identified by erms; the response must be a JSON
     * array for the ArrayList type token to decode it.
     */
    public static MgovRequest<ArrayList<Attachment>> GetRequestStatusHistoryMessagesAttachements(Context ctx, String erms, Response.Listener<ArrayList<Attachment>> listener,
                                                                                         Response.ErrorListener errorListener) {

        String GET_REQUEST_ERMS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY_ATTACHEMENTS.get(), erms, SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<Attachment>>() {}.getType();
        MgovRequest<ArrayList<Attachment>> notificationRequest = new MgovRequest<>(ctx, Request.Method.GET,responseType, GET_REQUEST_ERMS, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Loads the participants of a request, using the same erms-then-ticket template order as the
     * other status-history calls.
     */
    public static MgovRequest<ArrayList<Participant>> GetRequestStatusHistoryParticipants(Context ctx, String erms, Response.Listener<ArrayList<Participant>> listener,
                                                                                  Response.ErrorListener errorListener) {

        String GET_REQUEST_ERMS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY_PARTICIPANTS.get(), erms, SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<Participant>>() {}.getType();
        MgovRequest<ArrayList<Participant>> notificationRequest = new MgovRequest<>(ctx, Request.Method.GET,responseType, GET_REQUEST_ERMS, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Loads messages grouped by participant for a request; decoding relies on the JSON array shape
     * matching ParticipantMessages.
     */
    public static MgovRequest<ArrayList<ParticipantMessages>> GetRequestStatusHistoryParticipantMessages(Context ctx, String erms, Response.Listener<ArrayList<ParticipantMessages>> listener,
                                                                                                 Response.ErrorListener errorListener) {

        String GET_REQUEST_ERMS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY_PARTICIPANT_MESSAGES.get(), erms, SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<ParticipantMessages>>() {}.getType();
        MgovRequest<ArrayList<ParticipantMessages>> notificationRequest = new MgovRequest<>(ctx, Request.Method.GET,responseType, GET_REQUEST_ERMS, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Fetches one full notification; the int id is turned into a string first, so the template
     * receives two string arguments, the id and then the token.
     */
    public static MgovRequest<FullNotification> GetNotificationByID(Context ctx, int id, Response.Listener<FullNotification> listener,
                                                                    Response.ErrorListener errorListener) {
        String GET_NOTIFICATIONS_BY_ID = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_NOTIFICATION_BY_ID.get(), Integer.toString(id), SharedPreferencesUtils.getToken(ctx));
        // A single object is expected here, so the plain FullNotification class is enough for
        // decoding and no TypeToken is needed.
        MgovRequest<FullNotification> notificationRequest = new MgovRequest<FullNotification>(ctx, Request.Method.GET,
                FullNotification.class, GET_NOTIFICATIONS_BY_ID, null,
                listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Details of one legacy payment history entry, built the same way as GetNotificationByID but
     * against the payment history endpoint.
     */
    public static MgovRequest<PaymentHistory> GetPaymentHistory(Context ctx, int id, Response.Listener<PaymentHistory> listener,
                                                                    Response.ErrorListener errorListener) {
        String GET_PAYMENT_HISTORY_BY_ID = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_PAYMENT_HISTORY.get(), Integer.toString(id), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<PaymentHistory> notificationRequest = new MgovRequest<PaymentHistory>(ctx, Request.Method.GET,
                PaymentHistory.class, GET_PAYMENT_HISTORY_BY_ID, null,
                listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Message list attached to a payment entry; unlike the single-object calls, the array response
     * needs a TypeToken for the element type.
     */
    public static MgovRequest<ArrayList<PaymentMessage>> GetPaymentMessages(Context ctx, int id, Response.Listener<ArrayList<PaymentMessage>> listener,
                                                                            Response.ErrorListener errorListener) {

        String GET_PAYMENT_HISTORY_BY_ID = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_PAYMENT_MESSAGES.get(), Integer.toString(id), SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<PaymentMessage>>() {}.getType();
        MgovRequest<ArrayList<PaymentMessage>> request = new MgovRequest<ArrayList<PaymentMessage>>(ctx, Request.Method.GET,
                responseType, GET_PAYMENT_HISTORY_BY_ID, null,
                listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * Documents list for a payment entry, built like GetPaymentMessages but against the documents
     * endpoint.
     */
    public static MgovRequest<ArrayList<PaymentDocument>> GetPaymentDocuments(Context ctx, int id, Response.Listener<ArrayList<PaymentDocument>> listener,
                                                                              Response.ErrorListener errorListener) {

        String GET_PAYMENT_HISTORY_BY_ID = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_PAYMENT_DOCUMENTS.get(), Integer.toString(id), SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<PaymentDocument>>() {}.getType();
        MgovRequest<ArrayList<PaymentDocument>> request = new MgovRequest<ArrayList<PaymentDocument>>(ctx, Request.Method.GET,
                responseType, GET_PAYMENT_HISTORY_BY_ID, null,
                listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);

        return request;
    }

    /**
     * Marks a legacy inbox item read or unread with a PUT. The template is filled in this order:
     * item type, item id, isRead, forAll, token. Booleans are sent as the strings "true" or
     * "false", and item must be non-null because its getters are called while the URL is built.
     */
    public static MgovRequest<Boolean> MarkNotifAsRead(Context ctx, BaseInboxItem item, boolean isRead, boolean forAll,
                                                       Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String MARK_NOTIF_AS_READ = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_MARK_NOTIF_AS_READ.get(), item.getType(),
                    item.getID(), Boolean.toString(isRead), Boolean.toString(forAll), SharedPreferencesUtils.getToken(ctx));

        // The PUT has no body; everything the server needs travels in the URL, and the reply is
        // decoded as a single Boolean.
        MgovRequest<Boolean> notificationRequest = new MgovRequest<Boolean>(ctx, Request.Method.PUT,
                Boolean.class, MARK_NOTIF_AS_READ, null,
                listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Loads the filter options offered for the request-history list; the template takes only the
     * token.
     */
    public static MgovRequest<ArrayList<Filter>> GetFiltersForHistoryDetails(Context ctx, Response.Listener<ArrayList<Filter>> listener,
                                                                             Response.ErrorListener errorListener) {
        String GET_FILTERS_FOR_HISTORY_DETAILS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_FILTERS_HISTORY_DETAIL.get(), SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<Filter>>() {}.getType();
        MgovRequest<ArrayList<Filter>> notificationRequest = new MgovRequest<ArrayList<Filter>>(ctx, Request.Method.GET, responseType,
                GET_FILTERS_FOR_HISTORY_DETAILS, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Loads the filter options for the notification list, built the same way as
     * GetFiltersForHistoryDetails.
     */
    public static MgovRequest<ArrayList<Filter>> GetFiltersForNotifications(Context ctx, Response.Listener<ArrayList<Filter>> listener,
                                                                            Response.ErrorListener errorListener) {
        String GET_FILTERS_FOR_NOTIFICATIONS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_FILTERS_NOTIFICATIONS.get(), SharedPreferencesUtils.getToken(ctx));
        Type responseType = new TypeToken<ArrayList<Filter>>() {}.getType();
        MgovRequest<ArrayList<Filter>> notificationRequest = new MgovRequest<ArrayList<Filter>>(ctx, Request.Method.GET, responseType,
                GET_FILTERS_FOR_NOTIFICATIONS, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Queries the v2 unread counter; the whole URL depends only on the stored token.
     */
    public static MgovRequest<UnreadCount> V2GetUnreadCount(Context ctx, Response.Listener<UnreadCount> listener, Response.ErrorListener errorListener) {
        String GET_UNREAD_COUNT = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_UNREAD_COUNT.get(), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<UnreadCount> request = new MgovRequest<>(ctx, Request.Method.GET, UnreadCount.class, GET_UNREAD_COUNT, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads one page of a v2 inbox section. The JSON type is chosen from the section type at
     * runtime, while T is chosen by the caller, so the caller must pick T to match the section, or
     * the listener gets a ClassCastException on delivery.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<Messages<T>> V2GetMessages(Context ctx, Filter filter, int offset, int page, OneInboxSectionFragment.OneInboxSectionFragmentType type, Response.Listener<Messages<T>> listener, Response.ErrorListener errorListener) {
        String filterType;
        Type responseType;
        // Choosing the section decides both the element class Gson builds and the filter string
        // sent to the server; any section other than the two named cases falls through to the
        // payment history branch.
        switch (type) {
            case REQUEST_HISTORY:
                responseType = new TypeToken<Messages<V2HistoryDetail>>() {
                }.getType();
                // A null filter means no narrowing, giving "REQUEST_HISTORY_ALL"; a filter whose
                // id is 7 gives "REQUEST_HISTORY:7". The filter's id is used here, whereas the
                // search method uses its code.
                filterType = (filter == null) ? "REQUEST_HISTORY_ALL" : "REQUEST_HISTORY:" + filter.getId();
                break;
            case NOTIFICATION:
                responseType = new TypeToken<Messages<V2Notification>>() {
                }.getType();
                // Same rule for notifications: null gives "NOTIFICATION_ALL", a filter with id 3
                // gives "NOTIFICATION:3".
                filterType = (filter == null) ? "NOTIFICATION_ALL" : "NOTIFICATION:" + filter.getId();
                break;
            default:
                responseType = new TypeToken<Messages<V2PaymentHistory>>() {
                }.getType();
                // Payment history takes no filter, so any filter passed in is ignored for this
                // section.
                filterType = "PAYMENT_HISTORY";
                break;
        }

        // Placeholders are filled in the order offset, page, filter string, token; all numbers are
        // converted to strings first, so the template receives only string arguments.
        String GET_MESSAGES = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GET_MESSAGES.get(), Integer.toString(offset), Integer.toString(page), filterType, SharedPreferencesUtils.getToken(ctx));
        MgovRequest<Messages<T>> request = new MgovRequest<>(ctx, Request.Method.GET, responseType, GET_MESSAGES, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches billing messages. Only the token and the filter code reach the URL, in that order; a
     * null filter sends "ALL".
     */
    public static MgovRequest<BillingInfo> V2BillingMessages(Context ctx, long offset, long page, int size, Filter filter, Response.Listener<BillingInfo> listener, Response.ErrorListener errorListener) {
        String GET_MESSAGES_BILLING = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GET_BILLING_MESSAGES.get(), SharedPreferencesUtils.getToken(ctx), (filter == null)? "ALL":filter.getCode());
        MgovRequest<BillingInfo> request = new MgovRequest<>(ctx, Request.Method.GET, BillingInfo.class, GET_MESSAGES_BILLING, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        // This request is added straight to the second request queue exposed by RequestManager
        // instead of going through addToRequestQueue like the others, so it runs on that separate
        // queue.
        RequestManager.getInstance(ctx).getRequestQueue_2().add(request);
        return request;
    }

    /**
     * Loads the list of source systems used to filter v2 messages; the URL carries only the token.
     */
    public static MgovRequest<SourceSystems> V2GetSourceSystemsFilter(Context ctx, Response.Listener<SourceSystems> listener, Response.ErrorListener errorListener) {
        String GET_SOURCE_SYSTEMS_FILTERS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_SOURCE_SYSTEMS.get(), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<SourceSystems> request = new MgovRequest<>(ctx, Request.Method.GET, SourceSystems.class, GET_SOURCE_SYSTEMS_FILTERS, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the category list for v2 filtering, built the same way as the source systems call.
     */
    public static MgovRequest<Categories> V2GetCategoriesFilter(Context ctx, Response.Listener<Categories> listener, Response.ErrorListener errorListener) {
        String GET_CATEGORIES_FILTER = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_CATEGORIES.get(), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<Categories> request = new MgovRequest<>(ctx, Request.Method.GET, Categories.class, GET_CATEGORIES_FILTER, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Asks for the unread count of the payment section only, decoded into PaymentUnreadCount.
     */
    public static MgovRequest<PaymentUnreadCount> V2GetPaymentUnreadCount(Context ctx, Response.Listener<PaymentUnreadCount> listener, Response.ErrorListener errorListener) {
        String GET_PAYMENT_UNREAD_COUNT = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_PAYMENT_HISTORY_UNREAD.get(), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<PaymentUnreadCount> request = new MgovRequest<>(ctx, Request.Method.GET, PaymentUnreadCount.class, GET_PAYMENT_UNREAD_COUNT, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the government agency list for v2 filtering; the response is a single GovAgencies
     * object.
     */
    public static MgovRequest<GovAgencies> V2GetGovAgencyFilter(Context ctx, Response.Listener<GovAgencies> listener, Response.ErrorListener errorListener) {
        String GET_GOV_AGENCIES_FILTERS = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GOV_AGENCIES.get(), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<GovAgencies> request = new MgovRequest<>(ctx, Request.Method.GET, GovAgencies.class, GET_GOV_AGENCIES_FILTERS, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the full record for one request-history item by its long id; the type parameter T is
     * not used by the body, so callers need not supply it.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<RecordInfo> V2GetHistoryDetailRecord(Context ctx, long id, Response.Listener<RecordInfo> listener, Response.ErrorListener errorListener) {
        String GET_HISTORY_DETAIL_INFO = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUEST_RECORD.get(), Long.toString(id), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<RecordInfo> request = new MgovRequest<>(ctx, Request.Method.GET, RecordInfo.class, GET_HISTORY_DETAIL_INFO, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Full record for one v2 notification, addressed by its long id and decoded into
     * NotificationInfo.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<NotificationInfo> V2GetNotificationRecord(Context ctx, long id, Response.Listener<NotificationInfo> listener, Response.ErrorListener errorListener) {
        String GET_NOTIFICATION_INFO = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUEST_NOTIFICATION_RECORD.get(), Long.toString(id), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<NotificationInfo> request = new MgovRequest<>(ctx, Request.Method.GET, NotificationInfo.class, GET_NOTIFICATION_INFO, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Full record for one v2 payment entry, decoded into PaymentHistoryInfo.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<PaymentHistoryInfo> V2GetPaymentRecord(Context ctx, long id, Response.Listener<PaymentHistoryInfo> listener, Response.ErrorListener errorListener) {
        String GET_PAYMENT_INFO = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUEST_PAYMENT_RECORD.get(), Long.toString(id), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<PaymentHistoryInfo> request = new MgovRequest<>(ctx, Request.Method.GET, PaymentHistoryInfo.class, GET_PAYMENT_INFO, null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Marks a v2 item as read with a PUT to a section-specific endpoint; the id and the isPrint
     * flag go into the URL, and any section other than request history or notification uses the
     * payment endpoint.
     */
    public static MgovRequest<ResponseInfo> V2MarkNotifAsRead(Context ctx, OneInboxSectionFragment.OneInboxSectionFragmentType type, long id, boolean isPrint, Response.Listener<ResponseInfo> listener, Response.ErrorListener errorListener) {
        String MARK_NOTIFICATION;
        // All three templates take the same arguments in the same order, id, isPrint as "true" or
        // "false", then token, so only the endpoint differs between branches.
        switch (type) {
            case REQUEST_HISTORY:
                MARK_NOTIFICATION = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_V2_MARK_HISTORY_DETAIL_AS_READ.get(), Long.toString(id), Boolean.toString(isPrint), SharedPreferencesUtils.getToken(ctx));
                break;
            case NOTIFICATION:
                MARK_NOTIFICATION = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_V2_MARK_NOTIFICATION_AS_READ.get(), Long.toString(id), Boolean.toString(isPrint), SharedPreferencesUtils.getToken(ctx));
                break;
            default:
                MARK_NOTIFICATION = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_V2_MARK_PAYMENT_AS_READ.get(), Long.toString(id), Boolean.toString(isPrint), SharedPreferencesUtils.getToken(ctx));
                break;
        }
        // Sent with a null body; the server answer is decoded into a ResponseInfo.
        MgovRequest<ResponseInfo> notificationRequest = new MgovRequest<>(ctx, Request.Method.PUT, ResponseInfo.class, MARK_NOTIFICATION, null, listener, errorListener);
        notificationRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(notificationRequest);
        return notificationRequest;
    }

    /**
     * Search variant of V2GetMessages. It shares that method's section switch and the same rule
     * that T must match the section, but adds the query text and tags the request with
     * SEARCH_VOLLEY_TAG.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<Messages<T>> V2GetMessagesByQuery(Context ctx, Filter filter, int offset, int page, OneInboxSectionFragment.OneInboxSectionFragmentType type, String query, Response.Listener<Messages<T>> listener, Response.ErrorListener errorListener) {
        String filterType;
        Type targetResponseType;
        switch (type) {
            case REQUEST_HISTORY:
                targetResponseType = new TypeToken<Messages<V2HistoryDetail>>() {
                }.getType();
                // Here the filter's code, not its id, follows the prefix; a filter with code "X1"
                // gives "REQUEST_HISTORY:X1", and a null filter gives "REQUEST_HISTORY_ALL".
                filterType = (filter == null) ? "REQUEST_HISTORY_ALL" : "REQUEST_HISTORY:" + filter.getCode();
                break;
            case NOTIFICATION:
                targetResponseType = new TypeToken<Messages<V2Notification>>() {
                }.getType();
                filterType = (filter == null) ? "NOTIFICATION_ALL" : "NOTIFICATION:" + filter.getCode();
                break;
            default:
                targetResponseType = new TypeToken<Messages<V2PaymentHistory>>() {
                }.getType();
                filterType = "PAYMENT_HISTORY";
                break;
        }
        String GET_MESSAGES_BY_QUERY;
        // The query is percent-encoded as UTF-8 before it goes into the URL, so spaces and
        // non-Latin letters survive; "tax debt" becomes "tax+debt". The query must not be null,
        // because URLEncoder.encode rejects a null string.
        try {
            GET_MESSAGES_BY_QUERY = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GET_MESSAGES_BY_QUERY.get(), Integer.toString(offset), Integer.toString(page), filterType, URLEncoder.encode(query, "UTF-8"), SharedPreferencesUtils.getToken(ctx));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding throws, the stack trace is printed and the raw query is placed in the
            // URL unencoded instead, so the search request is still sent.
            GET_MESSAGES_BY_QUERY = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GET_MESSAGES_BY_QUERY.get(), Integer.toString(offset), Integer.toString(page), filterType, query, SharedPreferencesUtils.getToken(ctx));
        }

        MgovRequest<Messages<T>> request = new MgovRequest<>(ctx, Request.Method.GET, targetResponseType, GET_MESSAGES_BY_QUERY, null, listener, errorListener);
        // The search tag is set instead of the general one, which keeps cancelling searches
        // separate from cancelling ordinary inbox loads.
        request.setTag(SEARCH_VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionListDetails(Context ctx
                                                                , OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType type
                                                                , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType languageType
                                                                , Response.Listener<SurveyListBuilder> listener
                                                                , Response.ErrorListener errorListener) {
        // Convenience overload: the two empty strings make the full overload leave out both the
        // category and the agency parameters.
        return V2GetSurveySectionListDetails(ctx, type, languageType, "", "", listener, errorListener);
    }

    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionListDetails(Context ctx
                                                                , OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType type
                                                                , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType languageType
                                                                , String categoryFilter
                                                                , String govAgencyFilter
                                                                , Response.Listener<SurveyListBuilder> listener
                                                                , Response.ErrorListener errorListener) {

        // A null or empty category adds nothing; "5" adds "&category=5". The agency filter below
        // follows the same rule, so either filter can be used alone.
        String categoryResponse = (categoryFilter == null || categoryFilter.isEmpty())? "":String.format("&category=%s", categoryFilter);
        String govAgencyResponse = (govAgencyFilter == null || govAgencyFilter.isEmpty())? "":String.format("&govAgency=%s", govAgencyFilter);
        // Builds the path relative to the survey base URL; for ENGLISH_TYPE with no filters it
        // reads "/en/surveys/list?status=" followed by the status enum's toString(), then
        // "&type=MOBILE". This call sends no ticket.
        String requestURL = String.format("/%s/surveys/list?status=%s&type=MOBILE%s%s", getSurveyLanguage(languageType), type, categoryResponse, govAgencyResponse);
        MgovRequest<SurveyListBuilder> request = new MgovRequest<>(ctx, Request.Method.GET
                , SurveyListBuilder.class
                , UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionPersonalDetails(Context ctx
                                                                    , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                                    , Response.Listener<SurveyListBuilder> listener
                                                                    , Response.ErrorListener errorListener) {
        // Overload without filters for the user's own surveys; empty strings switch both optional
        // parameters off.
        return V2GetSurveySectionPersonalDetails(ctx, type, "", "", listener, errorListener);
    }

    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionPersonalDetails(Context ctx
                                                                , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                                , String categoryFilter
                                                                , String govAgencyFilter
                                                                , Response.Listener<SurveyListBuilder> listener
                                                                , Response.ErrorListener errorListener) {

        String categoryResponse = (categoryFilter == null || categoryFilter.isEmpty())? "":String.format("&category=%s", categoryFilter);
        String govAgencyResponse = (govAgencyFilter == null || govAgencyFilter.isEmpty())? "":String.format("&govAgency=%s", govAgencyFilter);
        // Unlike the public list, this path includes the ticket, so the server can tell which
        // user's surveys to return; the optional filters are appended after it, for example
        // "/ru/surveys/my?type=MOBILE&ticket=" plus token plus "&category=5".
        String requestURL = String.format("/%s/surveys/my?type=MOBILE&ticket=%s%s%s", getSurveyLanguage(type), SharedPreferencesUtils.getToken(ctx), categoryResponse, govAgencyResponse);

        MgovRequest<SurveyListBuilder> request = new MgovRequest<>(ctx, Request.Method.GET
                , SurveyListBuilder.class
                , UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<SurveyListBuilder.SurveyDetailedInfo> V2GetSurveyDetailedInformation(Context ctx
                                                        , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                        , long surveyId
                                                        , String mode
                                                        , Response.Listener<SurveyListBuilder.SurveyDetailedInfo> listener
                                                        , Response.ErrorListener errorListener) {

        // A null or empty mode leaves the query string off entirely; mode "edit" adds
        // "?mode=edit".
        String modeResponse = (mode == null || mode.isEmpty())? "":"?mode=" + mode;
        // For surveyId 42 in Kazakh with mode "edit" the path becomes "/kk/surveys/42?mode=edit",
        // which is appended to the survey base URL.
        String requestURL = String.format("/%s/surveys/%s%s", getSurveyLanguage(type), Long.toString(surveyId), modeResponse);

        MgovRequest<SurveyListBuilder.SurveyDetailedInfo> request = new MgovRequest<>(ctx, Request.Method.GET
                , SurveyListBuilder.SurveyDetailedInfo.class
                , UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the comment thread of survey id; the path is "/lang/surveys/id/comments" and carries
     * no ticket.
     */
    public static MgovRequest<SurveyCommentListBuilder> V2GetSurveySectionCommentsAvailable(Context ctx
                                                        , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                        , long id
                                                        , Response.Listener<SurveyCommentListBuilder> listener
                                                        , Response.ErrorListener errorListener) {

        String requestURL = String.format("/%s/surveys/%s/comments", getSurveyLanguage(type), Long.toString(id));
        MgovRequest<SurveyCommentListBuilder> request = new MgovRequest<>(ctx, Request.Method.GET, SurveyCommentListBuilder.class, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts a comment on a survey. The token goes in the URL, while the JSON body carries the
     * user's IIN read from preferences together with the remaining arguments.
     */
    public static MgovRequest<SurveyCommentListBuilder.SurveyCommentInfo> V2AddSurveySectionCommentsAvailable(Context ctx
                                                        , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                        , long surveyId
                                                        , long questionId
                                                        , String parentId
                                                        , String message
                                                        , Response.Listener<SurveyCommentListBuilder.SurveyCommentInfo> listener
                                                        , Response.ErrorListener errorListener) {

        String requestURL = String.format("/%s/surveys/%s/comments?ticket=%s", getSurveyLanguage(type), Long.toString(surveyId), SharedPreferencesUtils.getToken(ctx));
        // If any put throws, the stack trace is printed and the request is still sent with only
        // the keys added before the failure.
        JSONObject request = new JSONObject();
        try {
            request.put("iin", SharedPreferencesUtils.getIin(ctx));
            request.put("parentId", questionId);
            request.put("name", parentId);
            request.put("status", message);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // The body is sent as the JSON object's string form, and the server reply is decoded into
        // a single SurveyCommentInfo.
        MgovRequest<SurveyCommentListBuilder.SurveyCommentInfo> approvalRequest = new MgovRequest<>(ctx, Request.Method.POST, SurveyCommentListBuilder.SurveyCommentInfo.class, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, request.toString(), listener, errorListener);

        approvalRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(approvalRequest);
        return approvalRequest;
    }

    /**
     * Loads the survey category list. A custom parser is passed instead of a type, so decoding
     * happens in the parse method below rather than through a Type argument.
     */
    public static MgovRequest<ArrayList<SurveyPropertyTypesBuilder>> V2GetSurveySectionCategoryTypesAvailable(Context ctx
                                                        , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                        , Response.Listener<ArrayList<SurveyPropertyTypesBuilder>> listener
                                                        , Response.ErrorListener errorListener) {

        String requestURL = String.format("/%s/categories?ticket=%s", getSurveyLanguage(type), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<ArrayList<SurveyPropertyTypesBuilder>> request = new MgovRequest<>(ctx, Request.Method.GET
                , new MgovResponseParser<ArrayList<SurveyPropertyTypesBuilder>>() {
            @Override
            public ArrayList<SurveyPropertyTypesBuilder> parse(String input) {
                // The TypeToken keeps the element type, so Gson returns an ArrayList of
                // SurveyPropertyTypesBuilder rather than a list of generic maps; a new Gson
                // instance is created for every response.
                Type responseType = new TypeToken<ArrayList<SurveyPropertyTypesBuilder>>() {
                }.getType();
                return new Gson().fromJson(input, responseType);
            }
        }
                , UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Same parser approach as the category call, but against "/lang/gov-agencies", producing the
     * agency list used by the survey filters.
     */
    public static MgovRequest<ArrayList<SurveyPropertyTypesBuilder>> V2GetSurveySectionGovernmentAgenciesAvailable(Context ctx
                                                        , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                        , Response.Listener<ArrayList<SurveyPropertyTypesBuilder>> listener
                                                        , Response.ErrorListener errorListener) {

        String requestURL = String.format("/%s/gov-agencies?ticket=%s", getSurveyLanguage(type), SharedPreferencesUtils.getToken(ctx));
        MgovRequest<ArrayList<SurveyPropertyTypesBuilder>> request = new MgovRequest<>(ctx, Request.Method.GET
                , new MgovResponseParser<ArrayList<SurveyPropertyTypesBuilder>>() {
            @Override
            public ArrayList<SurveyPropertyTypesBuilder> parse(String input) {
                Type responseType = new TypeToken<ArrayList<SurveyPropertyTypesBuilder>>() {
                }.getType();
                return new Gson().fromJson(input, responseType);
            }
        }
                , UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a like for a survey. The caller supplies the likes and dislikes values that go into
     * the JSON body, and the token rides in the URL.
     */
    public static MgovRequest<SurveyAssessmentBuilder> V2PerformSurveyPositiveAssessment(Context ctx
                                                                        , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                                        , long surveyId
                                                                        , long likes
                                                                        , long dislikes
                                                                        , Response.Listener<SurveyAssessmentBuilder> listener
                                                                        , Response.ErrorListener errorListener) {

        // For surveyId 42 in Russian the path is "/ru/surveys/42/like?ticket=" followed by the
        // token.
        String requestURL = String.format("/%s/surveys/%s/like?ticket=%s", getSurveyLanguage(type), Long.toString(surveyId), SharedPreferencesUtils.getToken(ctx));

        JSONObject request = new JSONObject();
        try {
            request.put("likes", likes);
            request.put("dislikes", dislikes);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        MgovRequest<SurveyAssessmentBuilder> approvalRequest = new MgovRequest<>(ctx, Request.Method.POST, SurveyAssessmentBuilder.class, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, request.toString(), listener, errorListener);

        approvalRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(approvalRequest);
        return approvalRequest;
    }

    /**
     * Counterpart of the positive assessment, posting the same likes and dislikes body to the
     * "/dislike" path instead of "/like".
     */
    public static MgovRequest<SurveyAssessmentBuilder> V2PerformSurveyNegativeAssessment(Context ctx
                                                                        , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                                        , long surveyId
                                                                        , long likes
                                                                        , long dislikes
                                                                        , Response.Listener<SurveyAssessmentBuilder> listener
                                                                        , Response.ErrorListener errorListener) {

        String requestURL = String.format("/%s/surveys/%s/dislike?ticket=%s", getSurveyLanguage(type), Long.toString(surveyId), SharedPreferencesUtils.getToken(ctx));

        JSONObject request = new JSONObject();
        try {
            request.put("likes", likes);
            request.put("dislikes", dislikes);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        MgovRequest<SurveyAssessmentBuilder> approvalRequest = new MgovRequest<>(ctx, Request.Method.POST, SurveyAssessmentBuilder.class, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, request.toString(), listener, errorListener);

        approvalRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(approvalRequest);
        return approvalRequest;
    }

    /**
     * Posts survey results to "/lang/results" with no ticket in the URL; the reply is handed to
     * the listener as a plain String.
     */
    public static MgovRequest<String> V2PerformSurveyReportResults(Context ctx
                                                        , OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type
                                                        , long questionId
                                                        , Response.Listener<String> listener
                                                        , Response.ErrorListener errorListener) {

        String requestURL = String.format("/%s/results", getSurveyLanguage(type));
        JSONObject request = new JSONObject();
        try {
            request.put("surveyId", questionId);
            // JSONObject.put with a null value removes the key instead of storing JSON null, so
            // the serialized body holds only surveyId, for example {"surveyId":42}.
            request.put("userAnswers", null);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        MgovRequest<String> approvalRequest = new MgovRequest<>(ctx, Request.Method.POST, String.class, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get()
                + requestURL, request.toString(), listener, errorListener);

        approvalRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(approvalRequest);
        return approvalRequest;
    }

    /**
     * Send action of a process
     */
    public static MgovRequest<ReceiveResponse> postActionExecution(Context ctx, String processId, String actionCode,
                                                                   long version,
                                                                   ProcessRequest actionBody,
                                                                   Response.Listener<ReceiveResponse> listener,
                                                                   Response.ErrorListener errorListener) {
        // This format uses the JVM default locale implicitly and adds no ticket, unlike the inbox
        // calls above.
        final String GET_PROCESS_ACTION_EXECUTION_ID = String.format(UrlEnum.APPROVAL_POST_ACTION.get(), processId, actionCode, version);
        // Gson.toJson already returns a String, so the following toString() hands back the same
        // text.
        String requestBody = new Gson().toJson(actionBody).toString();

        MgovRequest<ReceiveResponse> approvalRequest = new MgovRequest<ReceiveResponse>(ctx, Request.Method.POST,
                ReceiveResponse.class, GET_PROCESS_ACTION_EXECUTION_ID, requestBody,
                listener, errorListener);
        approvalRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(approvalRequest);
        return approvalRequest;
    }


    /**
     * Send action id to get action object and all related information
     */
    public static MgovRequest<ProcessInfo> getActionObject(Context ctx, String processId, String actionCode, Long executionId,
                                                           Response.Listener<ProcessInfo> listener,
                                                           Response.ErrorListener errorListener) {
        // executionId is a boxed Long; a null value is formatted by String.format as the text
        // "null" when the template uses %s or %d.
        final String GET_ACTION_OBJECT = String.format(UrlEnum.APPROVAL_GET_ACTION_OBJECT.get(), processId, actionCode, executionId);
        MgovRequest<ProcessInfo> approvalRequest = new MgovRequest<ProcessInfo>(ctx, Request.Method.GET,
                ProcessInfo.class, GET_ACTION_OBJECT, null,
                listener, errorListener);
        approvalRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(approvalRequest);
        return approvalRequest;
    }


    /**
     * Looks up the phone numbers registered for the given IIN; the IIN is the only value placed in
     * the URL.
     */
    public static MgovRequest<MSignInfo> getUserPhones(Context ctx, String iin, Response.Listener<MSignInfo> listener,
                                                       Response.ErrorListener errorListener) {
        final String URL = String.format(UrlEnum.APPROVAL_GET_USER_PHONES.get(), iin);
        MgovRequest<MSignInfo> approvalRequest = new MgovRequest<MSignInfo>(ctx, Request.Method.GET,
                MSignInfo.class, URL, null,
                listener, errorListener);
        approvalRequest.setTag(VOLLEY_TAG);
        RequestManager.getInstance(ctx).addToRequestQueue(approvalRequest);
        return approvalRequest;
    }

    /**
     * Maps the survey language enum to the path segment that starts every survey URL; the type
     * must not be null, because a switch on a null enum throws NullPointerException.
     */
    private static String getSurveyLanguage(OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type) {
        switch (type) {
            case ENGLISH_TYPE:
                return "en";
            case KASAK_TYPE:
                return "kk";
            case RUSSIAN_TYPE:
                return "ru";
        }
        // Any constant not listed above falls through to "all", so a newly added language gets
        // that segment until a case is written for it.
        return "all";
    }
}
