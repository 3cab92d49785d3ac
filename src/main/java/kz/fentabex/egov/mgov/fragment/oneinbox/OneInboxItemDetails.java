/*
 * Shows the detail screen for one inbox entry: either a service request history record or a
 * payment history record. The factories store a type and a serializable wrapper in the arguments.
 * onCreate unwraps the wrapper into mItem according to that type. onCreateView binds the views,
 * and onActivityCreated calls request(), which clears the dynamic containers and fills the appeal
 * or payment part of the layout from mItem. For a Record that has a process ID, request() also
 * fetches the available actions and adds one sign button per action. Volley requests tagged
 * "oneinbox" are cancelled on stop and destroy, and a "+"/"-" label toggles the list of older
 * messages.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonActionSignService;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.DownloadPdfAsyncTask;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.approval.AvailableAction;
import kz.fentabex.egov.mgov.model.approval.ProcessInfo;
import kz.fentabex.egov.mgov.model.oneinbox.RecordInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Attachment;
import kz.fentabex.egov.mgov.model.oneinbox.v2.HistoryMessage;
import kz.fentabex.egov.mgov.model.oneinbox.v2.OneInboxNotification;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Participant;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentHistory;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentHistoryInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentMessage;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentRecord;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Record;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Resource;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONObject;

public class OneInboxItemDetails extends BaseFragment implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface,
        ButtonSignService.FormValidationInterface {
    private String TAG = "OneInboxItemDetails";
    /**
     * Argument key for the section type. The type decides which wrapper class onCreate casts the
     * ITEM argument to.
     */
    public static final String TYPE = "TYPE";
    /**
     * Argument key shared by both factories for the wrapper object (RecordInfo or
     * PaymentHistoryInfo).
     */
    public static final String ITEM = "ITEM";
    public static final String ATTACHMENTS = "ATTACHMENTS";
    private LinearLayout mLinearLayoutMessagesMore, mLinearLayoutMainMessage, mLinearLayoutResultContainer, mLinearLayoutParticipantsContainer;
    private ImageView mImageViewRequestState;
    public static final String PARTICIPANTS = "PARTICIPANTS";
    public static final String PAYMENT_HISTORY = "PAYMENT_HISTORY";
    public static final String HISTORY_DETAIL_STATUS = "HISTORY_DETAIL_STATUS";
    public static final int PAYMENT_HISTORY_DETAIL = 2;
    public static final String PAYMENT_DOCUMENTS = "PAYMENT_DOCUMENTS";
    public static final String PARTICIPANTS_MESSAGES = "PARTICIPANTS_MESSAGES";
    public static final String MESSAGES_RESOURCES = "MESSAGES_RESOURCES";
    public static final String PAYMENT_MESSAGES = "PAYMENT_MESSAGES";
    private TextView mTextViewStatus, mTextViewTitle, mTextViewRequestDate, mTextViewDate, mTextViewRequestNumber, mTextViewSourceTitle,
            mTextViewSource, mTextViewApplicantName, mTextViewOpen, mTextViewIIN;

    /**
     * Unwrapped entry set in onCreate. It stays null for any type other than REQUEST_HISTORY and
     * PAYMENT_HISTORY. The build methods cast it to Record or PaymentHistory, so the type and the
     * wrapper must agree.
     */
    private OneInboxNotification mItem;
    private LinearLayout mLinearLayoutParticipants, linearLayoutActions, linearLayoutActionsItems;

    public static final int HISTORY_DETAIL = 1;

    /**
     * Factory for request history entries. Passing a type other than REQUEST_HISTORY with a
     * RecordInfo makes onCreate cast the wrapper to the wrong class or leave mItem null.
     */
    public static OneInboxItemDetails newInstance(OneInboxSectionFragment.OneInboxSectionFragmentType notificationType,
                                                  RecordInfo item) {
        OneInboxItemDetails result = new OneInboxItemDetails();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, notificationType);
        args.putSerializable(ITEM, item);
        result.setArguments(args);
        return result;
    }

    /**
     * Factory for payment history entries. It uses the same ITEM key as the other overload, so
     * only the TYPE argument tells onCreate which wrapper it holds.
     */
    public static Fragment newInstance(OneInboxSectionFragment.OneInboxSectionFragmentType notificationType,
                                       PaymentHistoryInfo item) {
        OneInboxItemDetails result = new OneInboxItemDetails();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, notificationType);
        args.putSerializable(ITEM, item);
        result.setArguments(args);
        return result;
    }

    /**
     * Reads the section type from the arguments. Arguments must come from one of the factories:
     * without them getArguments() returns null, and a missing TYPE yields null, which makes the
     * switch statements in callers throw NullPointerException.
     */
    private OneInboxSectionFragment.OneInboxSectionFragmentType getTypeNotif() {
        OneInboxSectionFragment.OneInboxSectionFragmentType notificationId =
                (OneInboxSectionFragment.OneInboxSectionFragmentType) getArguments().getSerializable(TYPE);

        return notificationId;
    }

    /**
     * Extracts the inner notification from its wrapper once, before any view exists, so that
     * request() can rely on mItem being set when it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneInboxSectionFragment.OneInboxSectionFragmentType notificationType = getTypeNotif();
        switch (notificationType) {
            case REQUEST_HISTORY:
                mItem = ((RecordInfo) getArguments().getSerializable(ITEM)).requestHistory;
                break;
            case PAYMENT_HISTORY:
                mItem = ((PaymentHistoryInfo) getArguments().getSerializable(ITEM)).paymentHistory;
                break;
            default:
                break;
        }
    }


    /**
     * Inflates the layout and binds the views that request() and the build methods write into. It
     * does not fill in any data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oneinbox_item_details, container, false);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        OneInboxSectionFragment.OneInboxSectionFragmentType notificationType = getTypeNotif();
        switch (notificationType) {
            case REQUEST_HISTORY:
                // Only a provisional header: request() later overwrites textView3 for both handled
                // types.
                textView3.setText(R.string.oneinbox_history_of_appeals_applicant_title);
                break;
            default:
                break;
        }

        mLinearLayoutParticipants = (LinearLayout) view.findViewById(R.id.linearLayoutParticipants);

        mLinearLayoutResultContainer = (LinearLayout) view.findViewById(R.id.resultsContainer);
        mLinearLayoutParticipantsContainer = (LinearLayout) view.findViewById(R.id.linearLayoutParticipantsContainer);
        mLinearLayoutMainMessage = (LinearLayout) view.findViewById(R.id.linearLayoutMessage);
        mLinearLayoutMessagesMore = (LinearLayout) view.findViewById(R.id.linearLayoutMessagesMore);
        // Older messages start collapsed. onClick toggles this container through mTextViewOpen.
        mLinearLayoutMessagesMore.setVisibility(View.GONE);
        mTextViewIIN = (TextView) view.findViewById(R.id.textViewIIN);

        linearLayoutActions = (LinearLayout) view.findViewById(R.id.linearLayoutActions);
        linearLayoutActionsItems = (LinearLayout) view.findViewById(R.id.linearLayoutActionsItems);

        // The applicant name view lives in a different sub-layout for each type, because request()
        // hides one of appeal_layout and payment_layout. For any other type mTextViewApplicantName
        // stays null.
        switch (notificationType) {
            case REQUEST_HISTORY:
                mTextViewApplicantName = (TextView) view.findViewById(R.id.textViewApplicantName);
                break;
            case PAYMENT_HISTORY:
                mTextViewApplicantName = (TextView) view.findViewById(R.id.textViewApplicantName_payment);
                break;
            default:
                break;
        }

        mTextViewSource = (TextView) view.findViewById(R.id.textViewSource);
        mTextViewSourceTitle = (TextView) view.findViewById(R.id.textViewSourceTitle);
        mTextViewRequestNumber = (TextView) view.findViewById(R.id.textViewRequestNumber);
        mTextViewDate = (TextView) view.findViewById(R.id.textViewDate);
        mTextViewRequestDate = (TextView) view.findViewById(R.id.textViewRequestDate);
        mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        mTextViewStatus = (TextView) view.findViewById(R.id.textViewStatus);
        mImageViewRequestState = (ImageView) view.findViewById(R.id.imageViewRequestState);
        mTextViewOpen = (TextView) view.findViewById(R.id.textViewOpen);
        mTextViewOpen.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * request() needs getView() and the views bound in onCreateView, so it runs here, after the
     * view hierarchy exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        request();
    }

    /**
     * Cancels queued Volley requests with the "oneinbox" tag, so that their listeners are not
     * delivered while the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }

    /**
     * Rebuilds every data-driven part of the view. It empties the dynamic containers first, so
     * rows are not duplicated when this runs again. The main message row is not cleared; it is
     * overwritten instead.
     */
    private void request() {
        mLinearLayoutMessagesMore.removeAllViews();
        mLinearLayoutResultContainer.removeAllViews();
        mLinearLayoutParticipantsContainer.removeAllViews();
        // The actions block stays hidden unless processProcessInfo later receives a non-null
        // action list.
        linearLayoutActions.setVisibility(View.GONE);
        linearLayoutActionsItems.removeAllViews();

        OneInboxSectionFragment.OneInboxSectionFragmentType notificationType = getTypeNotif();
        switch (notificationType) {
            case REQUEST_HISTORY:
                // Shows only the appeal sub-layout and swaps in the applicant header before the
                // request record is filled in.
                getView().findViewById(R.id.appeal_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.payment_layout).setVisibility(View.GONE);
                TextView textView2 = (TextView) getView().findViewById(R.id.textView3);
                textView2.setText(getString(R.string.title_applicant_info));
                BuildHistoryDetailLayout();
                break;
            case PAYMENT_HISTORY:
                // Shows only the payment sub-layout and uses the beneficiary header for payment
                // entries.
                getView().findViewById(R.id.appeal_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.payment_layout).setVisibility(View.VISIBLE);
                TextView textView = (TextView) getView().findViewById(R.id.textView3);
                textView.setText(getString(R.string.title_benefeciary_info));
                BuildPaymentHistoryDetailLayout();
                break;
            default:
                break;
        }

        // Only request history records can carry actions, and only when they have a process ID.
        // processID is unboxed when passed on to the long parameter.
        if (mItem instanceof Record) {
            final Record record = (Record) mItem;
            if (record.processID != null) {
                OneInboxData.getActionObject(getActivity(),
                        record.serviceCode,
                        record.number,
                        record.processID, new Response.Listener<ProcessInfo>() {
                    @Override
                    public void onResponse(ProcessInfo response) {
                        // Forwards the record's identifiers so that each action button knows which
                        // request and process it acts on.
                        processProcessInfo(response, record.number, record.processID, record.serviceCode, record.serviceName);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the actions block stays hidden, and the error is handed to
                        // the shared HTTP error handler.
                        error.printStackTrace();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            }
        }
    }

    /**
     * Turns the fetched process info into sign buttons. A null action list leaves the block
     * hidden. An empty list shows the block with no buttons in it.
     */
    private void processProcessInfo(ProcessInfo info, String requestNumber, long processID, String serviceCode, MultiLanguageText serviceName) {
        if (info.availableActions == null)
            return;

        linearLayoutActions.setVisibility(View.VISIBLE);
        for (AvailableAction availableAction : info.availableActions) {
            // Each action gets its own inflated row. Inflating with a null root means the layout_*
            // attributes of the row's root are not applied until it is added to the parent.
            FrameLayout layout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_action, null);
            ButtonActionSignService button = (ButtonActionSignService) layout.findViewById(R.id.button);
            button.setAvailableAction(availableAction);
            button.setRequestNumber(requestNumber);
            button.setProcessId(processID);
            button.setServiceName(serviceName);
            button.serServiceCode(serviceCode);

            // The button label is the action's multi-language name rendered with toString().
            button.setText(availableAction.action.name.toString());
            linearLayoutActionsItems.addView(layout);
        }
    }

    /**
     * Cancels the "oneinbox" requests again in case any were queued after onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }

    /**
     * Fills the appeal layout from a Record. It sets the header fields, then the message history,
     * attachments and participants. messageHistory, sourceSystem and serviceName must be non-null.
     * The first message fills the static main row and each later message gets a newly inflated row
     * in the collapsible container. For example, with 3 messages, message 0 is shown at once and
     * messages 1 and 2 appear only after tapping "+".
     */
    private void BuildHistoryDetailLayout() {
        mTextViewIIN.setText(((Record) mItem).applicantIinbin);
        mTextViewApplicantName.setText(((Record) mItem).applicantFullname);
        mTextViewSource.setText(((Record) mItem).sourceSystem.name.getCurrentLanguageName(getActivity()));
        mTextViewRequestNumber.setText(((Record) mItem).number);
        mTextViewRequestDate.setText(getDateFromLong(((Record) mItem).date));
        mTextViewTitle.setText(((Record) mItem).serviceName.getCurrentLanguageName(getActivity()));
        for (int i = 0; i < ((Record) mItem).messageHistory.size(); i++) {
            final HistoryMessage message = ((Record) mItem).messageHistory.get(i);
            LinearLayout linearLayout;
            // The static main row is reused for message 0, so an empty history leaves it showing
            // the layout's defaults.
            if (i == 0)
                linearLayout = mLinearLayoutMainMessage;
            else {
                linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_one_inbox_item_details, null);
                mLinearLayoutMessagesMore.addView(linearLayout);
            }


            ((ImageView) linearLayout.findViewById(R.id.imageViewRequestState)).setBackgroundResource(message.getDrawableIDByStatus());
            ((TextView) linearLayout.findViewById(R.id.textViewStatus)).setText(message.status.getCurrentLanguageName(getActivity()));
            ((TextView) linearLayout.findViewById(R.id.textViewSourceTitle)).setText(message.sourceSystem.miniName.getCurrentLanguageName(getActivity()));
            ((TextView) linearLayout.findViewById(R.id.textViewDate)).setText(": " + getDateFromLong(message.date));
            // Tapping a message opens its content in OneInboxWebViewFragment. The captured final
            // message ties each listener to its own row.
            linearLayout.findViewById(R.id.linearLayoutMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(OneInboxWebViewFragment.newInstance((Record) mItem, message, getActivity()));
                }
            });
            // Only resources whose messageHistory equals this message's id, compared with ==, are
            // listed as downloadable files under that message. All other resources are skipped.
            if (message.historyResource != null) {
                for (final Resource resource : message.historyResource) {
                    if (message.id == resource.messageHistory) {
                        // The file container is looked up through the parent of the main row for
                        // the first message. For later ones it is looked up inside the message's
                        // own inflated row.
                        LinearLayout participantMessages = i == 0 ? (LinearLayout) linearLayout.getParent() : linearLayout;
                        LinearLayout mLinearLayoutMessageResults = (LinearLayout) participantMessages
                                .findViewById(R.id.linearLayoutMessagesContainer);
                        View item = LayoutInflater.from(getActivity()).inflate(R.layout.row_file_name, null);
                        ((TextView) item.findViewById(R.id.textViewName)).setText(resource.resourceName.getCurrentLanguageName(getActivity()));
                        mLinearLayoutMessageResults.addView(item);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Downloads the resource link under its localized name. Message
                                // resources and attachments pass false as the last flag, whereas
                                // payment documents pass true.
                                new DownloadPdfAsyncTask(getActivity(), resource.resourceLink, resource.resourceName
                                        .getCurrentLanguageName(getActivity()) , false).execute();
                            }
                        });

                    }
                }
            }

        }
        // Record-level attachments go into the results container. A null or empty list adds a
        // centered "no attachments" text instead.
        if (((Record) mItem).attachments != null && ((Record) mItem).attachments.size() != 0) {
            for (final Attachment attachment : ((Record) mItem).attachments) {
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.row_file_name, null);
                ((TextView) item.findViewById(R.id.textViewName)).setText(attachment.resourceName.getCurrentLanguageName(getActivity()));
                mLinearLayoutResultContainer.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadPdfAsyncTask(getActivity(), attachment.resourceLink, attachment.resourceName
                                .getCurrentLanguageName(getActivity()), false).execute();
                    }
                });
            }
        } else {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(getString(R.string.no_attachments));
            // setPadding takes pixels, so this padding does not scale with screen density.
            textView.setPadding(20, 20, 20, 20);
            textView.setGravity(Gravity.CENTER);
            mLinearLayoutResultContainer.addView(textView);
        }

        // Each participant is listed by full name. With no participants, a single "unique
        // participant" label is shown instead.
        if (((Record) mItem).participants != null && ((Record) mItem).participants.size() != 0) {
            for (Participant participant : ((Record) mItem).participants) {
                TextView textView = new TextView(getActivity());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setText(participant.applicantFullname);
                textView.setPadding(20, 20, 20, 20);
                textView.setGravity(Gravity.CENTER);
                mLinearLayoutParticipantsContainer.addView(textView);
            }
        } else {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(getString(R.string.title_unique_participant));
            textView.setPadding(20, 20, 20, 20);
            textView.setGravity(Gravity.CENTER);
            mLinearLayoutParticipantsContainer.addView(textView);
        }
    }



    /**
     * Fills the payment layout from a PaymentHistory. The participants section is hidden. The IIN
     * comes from stored preferences, and "--" stands in for the source. Messages follow the same
     * split as in the request history: the first goes in the main row and later ones in the
     * collapsible container. Each message row shows the entry's service name as its source, and no
     * per-message files are listed.
     */
    private void BuildPaymentHistoryDetailLayout() {
        mLinearLayoutParticipants.setVisibility(View.GONE);
        mTextViewIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        mTextViewApplicantName.setText(((PaymentHistory) mItem).beneficiaryName.toString());
        mTextViewSource.setText("--");
        mTextViewRequestNumber.setText(((PaymentHistory) mItem).orderNumber);
        mTextViewRequestDate.setText(getDateFromLong(((PaymentHistory) mItem).date));
        mTextViewTitle.setText(((PaymentHistory) mItem).serviceName.getCurrentLanguageName(getActivity()));
        // paymentMessageHistoryList must be non-null. An empty list leaves the main row with its
        // layout defaults.
        for (int i = 0; i < ((PaymentHistory) mItem).paymentMessageHistoryList.size(); i++) {
            final PaymentMessage message = ((PaymentHistory) mItem).paymentMessageHistoryList.get(i);
            LinearLayout linearLayout;
            if (i == 0)
                linearLayout = mLinearLayoutMainMessage;
            else {
                linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_one_inbox_item_details, null);
                mLinearLayoutMessagesMore.addView(linearLayout);
            }

            ((ImageView) linearLayout.findViewById(R.id.imageViewRequestState)).setBackgroundResource(message.getDrawableIDByUnifiedStatus());
            ((TextView) linearLayout.findViewById(R.id.textViewStatus)).setText(message.status.getCurrentLanguageName(getActivity()));

            ((TextView) linearLayout.findViewById(R.id.textViewSourceTitle)).setText(((PaymentHistory) mItem).serviceName.getCurrentLanguageName(getActivity()));
            ((TextView) linearLayout.findViewById(R.id.textViewDate)).setText(": " + getDateFromLong(message.date));

            linearLayout.findViewById(R.id.linearLayoutMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(OneInboxWebViewFragment.newInstance((PaymentHistory) mItem, message, getActivity()));
                }
            });
        }

        // Payment documents are downloaded with the flag set to true. A null or empty list shows
        // the "no attachments" placeholder.
        if (((PaymentHistory) mItem).paymentDocumentList != null && ((PaymentHistory) mItem).paymentDocumentList.size() != 0) {
            for (final PaymentRecord record : ((PaymentHistory) mItem).paymentDocumentList) {
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.row_file_name, null);
                ((TextView) item.findViewById(R.id.textViewName)).setText(record.name.getCurrentLanguageName(getActivity()));
                mLinearLayoutResultContainer.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadPdfAsyncTask(getActivity(), record.link, record.name.getCurrentLanguageName(getActivity()), true).execute();                    }
                });
            }
        } else {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(getString(R.string.no_attachments));
            textView.setPadding(20, 20, 20, 20);
            textView.setGravity(Gravity.CENTER);
            mLinearLayoutResultContainer.addView(textView);
        }
    }


    /**
     * Formats epoch milliseconds as day-month-year in the default locale and time zone. For
     * example, 0 becomes "01-01-1970" when the zone is UTC. A new formatter is created on every
     * call, so no SimpleDateFormat instance is shared between calls.
     */
    public String getDateFromLong(long milliSeconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        Date resultdate = new Date(milliSeconds);
        return sdf.format(resultdate).toString();

    }

    /**
     * Replaces the activity's container with the given fragment and adds the transaction to the
     * back stack. Pressing back then returns to this screen, which rebuilds its view and runs
     * request() again.
     */
    private void startFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, fragment).commit();
    }

    /**
     * Only textViewOpen is handled. It flips the older-messages container between GONE and
     * VISIBLE; the label "+" means collapsed and "-" means expanded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewOpen:
                if (mLinearLayoutMessagesMore.getVisibility() == View.VISIBLE) {
                    mLinearLayoutMessagesMore.setVisibility(View.GONE);
                    mTextViewOpen.setText("+");
                } else {
                    mLinearLayoutMessagesMore.setVisibility(View.VISIBLE);
                    mTextViewOpen.setText(("-"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * This screen has no input form, so signing is never blocked by validation.
     */
    @Override
    public boolean isFormValid() {
        return true;
    }

    /**
     * The signer's IIN is the one stored in shared preferences, not the applicant IIN shown on
     * screen.
     */
    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Returns null, the same as the MSign and OTP variants below. No extra parameters are built
     * for any signing method here.
     */
    @Override
    public JSONObject getParamsForEDS() {
        return null;
    }

    @Override
    public JSONObject getParamsForMSign() {
        return null;
    }

    @Override
    public JSONObject getParamsForOTP() {
        return null;
    }
}
