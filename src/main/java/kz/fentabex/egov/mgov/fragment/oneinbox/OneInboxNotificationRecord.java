/*
 * Shows one inbox record as formatted HTML in a WebView, with a button that opens the service the
 * record refers to. newInstance stores the record in the arguments Bundle, onCreate reads it back,
 * onCreateView renders it, and onClick uses its service code. This works only because the fragment
 * lifecycle runs onCreate before onCreateView and before any click.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Record;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

public class OneInboxNotificationRecord extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key that newInstance writes the record under and onCreate reads it from; the class's
     * simple name is its prefix.
     */
    public static final String DATA_RECORD = OneInboxNotificationRecord.class.getSimpleName() + ":DATA_RECORD";
    private Record mRecord;
    private WebView mWebView;
    private Button mContinue;

    /**
     * The record travels in the arguments Bundle rather than a constructor parameter, so the
     * framework can restore it when it recreates the fragment.
     */
    public static OneInboxNotificationRecord newInstance(Record record) {
        OneInboxNotificationRecord fragment = new OneInboxNotificationRecord();
        Bundle args = new Bundle();
        args.putSerializable(DATA_RECORD, record);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecord = (Record) getArguments().getSerializable(DATA_RECORD);
        // With no stored record an empty Record is used, so the rendering code reads a default
        // object instead of a null reference.
        if (mRecord == null) {
            mRecord = new Record();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.one_inbox_notification_record, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.notification_webview);
        mContinue = (Button) rootView.findViewById(R.id.notification_continue);

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The nine placeholders are filled in order: the service name as a heading, then label,
        // applicant name, label and service name, then a label with the date, then a label with
        // the created date.
        String s = String.format("<style>" +
                        "*{font-family:\"PTSans-Caption\";font-size:14px}" +
                        " h3,strong,a,b{color:#2D9364;font-height:bold}" +
                        " strong{font-size:16px;font-height:bold}" +
                        "</style>" +
                        "<strong>%s</strong></br></br>" +
                        "%s: <b style=\"color:black\">%s</b> %s: %s</br>" +
                        "%s: %s</br>" +
                        "%s: %s</br>",
                mRecord.serviceName.getCurrentLanguageName(getActivity()),
                getString(R.string.confirmation_rejection_text_1),
                mRecord.applicantFullname,
                getString(R.string.confirmation_rejection_text_2),
                mRecord.serviceName.getCurrentLanguageName(getActivity()),
                getString(R.string.confirmation_rejection_text_3),
                getDateFromLong(mRecord.date),
                getString(R.string.confirmation_rejection_text_4),
                getDateFromLong(mRecord.createdDate)
        );
        // The charset is given in both the MIME type and the encoding argument, so non-ASCII text
        // in labels and names decodes as UTF-8.
        mWebView.loadDataWithBaseURL(null, s, "text/html; charset=utf-8", "UTF-8", null);
        mContinue.setOnClickListener(this);

        return rootView;
    }

    /**
     * Formats epoch milliseconds as day-month-year; for example 0 prints 01-01-1970 when the
     * default time zone is UTC.
     */
    private static String getDateFromLong(long dateLong) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(dateLong)).toString();
    }

    @Override
    public void onClick(View v) {
        // Only the continue button has this listener, yet the id check keeps other views from
        // starting the service.
        if (v.getId() == mContinue.getId()) {
            Intent intent = ServiceListManager.getServiceIntentInternal(getActivity(), mRecord.serviceCode);
            startActivity(intent);
        }
    }

}
