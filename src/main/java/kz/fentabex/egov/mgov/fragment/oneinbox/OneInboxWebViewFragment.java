/*
 * Builds a read-only HTML detail page for one of four inbox item kinds (notification, service
 * request history, payment history, billing record) and shows it in a WebView. Each static
 * newInstance overload assembles the markup from the model and localized labels, then stores it in
 * the fragment arguments under the HTML key. onCreate copies that string into mHTML, and
 * onCreateView loads it into a new WebView. A fragment built with its constructor alone has no
 * arguments, so it must be created through one of the factories.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetail;
import kz.fentabex.egov.mgov.model.oneinbox.v2.BillingRecord;
import kz.fentabex.egov.mgov.model.oneinbox.v2.HistoryMessage;
import kz.fentabex.egov.mgov.model.oneinbox.v2.NotificationInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentHistory;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentMessage;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Record;

public class OneInboxWebViewFragment extends BaseFragment {

    private static final String MARK_AS_SEEN = "MARK_AS_SEEN";

    /**
     * Argument key for the finished page markup; each factory writes it and onCreate reads it
     * back.
     */
    private static final String HTML = "HTML";
    private static final String NOTIFICATION = "NOTIFICATION";

    /**
     * Set in onCreate and read in onCreateView, which the fragment lifecycle runs after onCreate.
     */
    private String mHTML;

    /**
     * Notification page: title, body, event date and sent date. The title is escaped, but content
     * goes in without escapeText, so any markup it holds is rendered by the WebView.
     */
    public static OneInboxWebViewFragment newInstance(Context context, NotificationInfo info) {
        OneInboxWebViewFragment fragment = new OneInboxWebViewFragment();
        Bundle args = new Bundle();
        args.putBoolean(MARK_AS_SEEN, true);

        args.putSerializable(NOTIFICATION, info);
        // Style block repeated in every factory: 14px base text, with headings, strong, links and
        // bold in green and strong at 16px.
        String additionalScripts = "<style>*{" +
                "font-family:\"PTSans-Caption\";font-size:14px} " +
                "h3,strong,a,b{color:#2D9364;font-height:bold} strong{font-size:16px;font-height:bold}</style>";
        String title = String.format("<strong>%s</strong></br></br>", escapeText(info.notification.title.getCurrentLanguageName(context)));

        String body = String.format("%s</br></br>", info.notification.content);
        // Both timestamps go through getDateFromLong, so only the day is shown, not the time.
        String event = String.format("%s: %s</br>", context.getString(R.string.title_event), getDateFromLong(info.notification.eventDate));
        String sent = String.format("%s: %s</br></br></br>", context.getString(R.string.title_sent), getDateFromLong(info.notification.sentDate));
        args.putString(HTML, additionalScripts + title + body + event + sent);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Service request page in three sections, each headed by a strong title: the request itself,
     * the applicant's details, and the source system.
     */
    public static OneInboxWebViewFragment newInstance(Record record, HistoryMessage history, Context context) {
        OneInboxWebViewFragment fragment = new OneInboxWebViewFragment();
        Bundle args = new Bundle();
        String additionalScripts = "<style>*{font-family:\"PTSans-Caption\";font-size:14px} h3,strong,a,b{color:#2D9364;font-height:bold} strong{font-size:16px;font-height:bold}</style>";
        String title = String.format("<strong>%s</strong></br></br>", escapeText(record.serviceName.getCurrentLanguageName(context)));

        // Shows yes only when unifiedStatus is exactly FINISHED; any other status, or null, shows
        // no.
        String processed = String.format("%s: %s</br>", context.getString(R.string.title_processed), context.getString(history.unifiedStatus == HistoryDetail.StatusCode.FINISHED ? R.string.btn_yes : R.string.btn_no));
        String number = String.format("%s: %s</br>", context.getString(R.string.title_number), escapeText(record.number));
        String status = String.format("%s: %s</br>", context.getString(R.string.title_status), escapeText(history.status.getCurrentLanguageName(context)));
        String date = String.format("%s: %s</br></br></br>", context.getString(R.string.title_date), getDateFromLong(history.createdDate));

        String userInfo = String.format("<strong>%s</strong></br></br>", context.getString(R.string.title_user_info));
        String iin = String.format("%s: %s</br>", context.getString(R.string.title_iin), escapeText(record.applicantIinbin));
        String userName = String.format("%s: %s</br></br></br>", context.getString(R.string.title_applicant_name), escapeText(record.applicantFullname));

        String source = String.format("<strong>%s</strong></br></br>", context.getString(R.string.title_source));
        // Last row has no trailing break, since nothing follows it.
        String sourceSystem = String.format("%s: %s", context.getString(R.string.title_source), escapeText(record.sourceSystem.name.getCurrentLanguageName(context)));
        args.putString(HTML, additionalScripts + title + processed + number + status + date + userInfo + iin + userName + source + sourceSystem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Payment page. getText returns a CharSequence, and %s formats it through toString, so any
     * styling in these resources is dropped and plain text remains.
     */
    public static OneInboxWebViewFragment newInstance(PaymentHistory history, PaymentMessage message, Context context) {
        OneInboxWebViewFragment fragment = new OneInboxWebViewFragment();
        Bundle args = new Bundle();
        String additionalScripts = "<style>*{font-family:\"PTSans-Caption\";font-size:14px} h3,strong,a,b{color:#2D9364;font-height:bold} strong{font-size:16px;font-height:bold}</style>";
        String title = String.format("<strong>%s</strong></br></br>", escapeText(history.serviceName.getCurrentLanguageName(context)));

        String orderNumber = String.format("%s: %s</br>", context.getText(R.string.title_number), escapeText(history.orderNumber));
        String processed = String.format("%s: %s</br>", context.getText(R.string.title_processed),
                context.getText(message.unifiedStatus == HistoryDetail.StatusCode.FINISHED ? R.string.btn_yes : R.string.btn_no));
        String status = String.format("%s: %s</br>", context.getText(R.string.title_status), escapeText(message.status.getCurrentLanguageName(context)));

        String beneficiaryName = String.format("%s: %s</br>", context.getText(R.string.title_beneficiary_name), escapeText(history.beneficiaryName.getCurrentLanguageName(context)));
        // Price and currency are escaped separately and joined by a space; price "1500" with
        // currency "KZT" gives "label: 1500 KZT".
        String price = String.format("%s: %s %s</br>", context.getText(R.string.title_cost), escapeText(history.price), escapeText(history.currency));
        String date = String.format("%s: %s", context.getText(R.string.title_date), getDateFromLong(message.date));
        args.putString(HTML, additionalScripts + title + orderNumber + processed + status + beneficiaryName + price + date);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Billing page: phone, mobile operator, status, service type and date.
     */
    public static OneInboxWebViewFragment newInstance(BillingRecord record, Context context) {
        OneInboxWebViewFragment fragment = new OneInboxWebViewFragment();
        Bundle args = new Bundle();
        String additionalScripts = "<style>*{font-family:\"PTSans-Caption\";font-size:14px} h3,strong,a,b{color:#2D9364;font-height:bold} strong{font-size:16px;font-height:bold}</style>";
        String title = String.format("<strong>%s</strong></br></br>", escapeText(record.serviceDescription.serviceName.getCurrentLanguageName(context)));

        // In this factory the orderNumber and processed variables hold the phone and operator
        // rows.
        String orderNumber = String.format("%s: %s</br>", context.getString(R.string.title_phone), escapeText(record.phoneNumber));
        String processed = String.format("%s: %s</br>", context.getString(R.string.title_operator), escapeText(record.mno));
        String status = String.format("%s: %s</br>", context.getString(R.string.title_status),escapeText(record.getStatusAsString(context)));

        // A service type equal to "OTP" in any letter case, such as "otp", is replaced by the
        // localized title_OTP label; any other value is escaped and shown as is. A null
        // serviceType throws here.
        String serviceType = String.format("%s: %s</br>", context.getString(R.string.title_service), record.serviceDescription.serviceType.equalsIgnoreCase("OTP")?context.getString(R.string.title_OTP):escapeText(record.serviceDescription.serviceType));
        String date = String.format("%s: %s", context.getString(R.string.title_date), getDateFromLong(record.dateTime));
        args.putString(HTML, additionalScripts + title + orderNumber + processed + status + serviceType + date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Relies on a factory having set the arguments; without them getArguments returns null and
        // this line throws.
        mHTML = bundle.getString(HTML);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code with no layout file; a fresh WebView is made, and the page reloaded, each
        // time the view is recreated.
        WebView view = new WebView(getActivity());
        view.getSettings().setDefaultTextEncodingName("utf-8");
        // Loaded with a null base URL, so relative references in the markup have nothing to
        // resolve against. UTF-8 is declared both here and in the settings above so non-ASCII text
        // is decoded the same way.
        view.loadDataWithBaseURL(null, mHTML, "text/html", "utf-8", null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * String.valueOf turns null into the text "null", so a missing field shows that word rather
     * than failing. htmlEncode then escapes characters such as <, > and & so model text cannot add
     * tags.
     */
    private static String escapeText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * date is epoch milliseconds, formatted as day-month-year in the device's default locale and
     * time zone; 0 gives "01-01-1970" when the zone is UTC. A new formatter is made per call, so
     * no formatter instance is shared between calls.
     */
    public static String getDateFromLong(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return simpleDateFormat.format(new Date(date)).toString();
    }
}
