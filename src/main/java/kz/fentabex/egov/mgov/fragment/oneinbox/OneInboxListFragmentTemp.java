/*
 * Entry screen of the inbox. onResume asks for two unread counters and ignores their errors. Each
 * row click shows a progress dialog and requests the first data of its list. openFragment then
 * closes the dialog and replaces the container with the list, adding a back-stack entry. Surveys
 * need three requests, which are counted until all have replied. Push arguments drive a row click
 * from onViewCreated, and openFragment passes them on once.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.oneinbox.OneInboxListItemsAdapter;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.v2.BillingInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Messages;
import kz.fentabex.egov.mgov.model.oneinbox.v2.PaymentUnreadCount;
import kz.fentabex.egov.mgov.model.oneinbox.v2.UnreadCount;
import kz.fentabex.egov.mgov.model.oneinbox.v2.V2BaseInboxItem;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxSectionFragment.OneInboxSectionFragmentType;
import kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType;
import kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType;

/**
 * Inbox overview: unread counts and one row per list. A row loads the first page of its list and
 * opens it. Opened from a push, the matching list opens at once with the push id and type.
 */
public class OneInboxListFragmentTemp extends BaseFragment implements View.OnClickListener {

    private TextView mUnreadCountTextView;
    private TextView mPaymentUnreadCountTextView;
    /**
     * Holds the dialog from the last showLoading; hideLoading closes it.
     */
    private ProgressDialog mLoadingDialog;

    public static OneInboxListFragmentTemp newInstance() {
        return new OneInboxListFragmentTemp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_inbox_list, container, false);
        mUnreadCountTextView = (TextView) view.findViewById(R.id.unread_count_text_view);
        mPaymentUnreadCountTextView = (TextView) view.findViewById(R.id.payment_unread_count_text_view);
        view.findViewById(R.id.request_history_row).setOnClickListener(this);
        view.findViewById(R.id.notifications_row).setOnClickListener(this);
        view.findViewById(R.id.payment_history_row).setOnClickListener(this);
        view.findViewById(R.id.billing_row).setOnClickListener(this);
        view.findViewById(R.id.surveys_row).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the id key is tested. A missing type is null, fails every equals and takes the
        // payment branch.
        if (getArguments() != null && getArguments().containsKey(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID)) {
            String type = getArguments().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
            // The same rule as OneInboxSectionFragment: any other type is a payment.
            if ("REQUEST_HISTORY".equals(type)) {
                // onClick is called directly with the row's view, so a push takes the same path as
                // a tap.
                onClick(view.findViewById(R.id.request_history_row));
            } else if ("NOTIFICATION".equals(type)) {
                onClick(view.findViewById(R.id.notifications_row));
            } else if ("SURVEY".equals(type)) {
                onClick(view.findViewById(R.id.surveys_row));
            } else {
                onClick(view.findViewById(R.id.payment_history_row));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked on every resume, so the counters refresh after returning from a list.
        OneInboxData.V2GetUnreadCount(getActivity(), new Response.Listener<UnreadCount>() {
            @Override
            public void onResponse(UnreadCount response) {
                mUnreadCountTextView.setText(response.getUnreadCount());
            }
        }, mCountErrorListener);
        OneInboxData.V2GetPaymentUnreadCount(getActivity(), new Response.Listener<PaymentUnreadCount>() {
            @Override
            public void onResponse(PaymentUnreadCount response) {
                mPaymentUnreadCountTextView.setText(String.valueOf(response.getPaymentUnreadCount()));
            }
        }, mCountErrorListener);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_one_inbox);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.request_history_row:
                openSection(OneInboxSectionFragmentType.REQUEST_HISTORY, R.drawable.icn_inbox_request_history, R.string.oneinbox_history_of_appeals);
                break;
            case R.id.notifications_row:
                openSection(OneInboxSectionFragmentType.NOTIFICATION, R.drawable.icn_inbox_notifications, R.string.notification);
                break;
            case R.id.payment_history_row:
                openSection(OneInboxSectionFragmentType.PAYMENT_HISTORY, R.drawable.icn_inbox_payment_history, R.string.oneinbox_payment_history);
                break;
            case R.id.billing_row:
                showLoading();
                // The range runs from 0 to now in milliseconds, so it covers every billing record
                // up to the click.
                OneInboxData.V2BillingMessages(getActivity(), 0L, new Date().getTime(), 1, null, new Response.Listener<BillingInfo>() {
                    @Override
                    public void onResponse(BillingInfo response) {
                        // The icon and title ids go to the opened fragment along with the reply.
                        openFragment(OneInboxBillingFragment.newInstance(response, R.drawable.icn_inbox_billing, R.string.oneinbox_billing_history));
                    }
                }, mErrorListener);
                break;
            case R.id.surveys_row:
                openSurveys();
                break;
        }
    }

    private void openSection(final OneInboxSectionFragmentType type, final int drawableRes, final int titleRes) {
        showLoading();
        // Pages hold 20 records and are counted from 0.
        OneInboxData.V2GetMessages(getActivity(), null, OneInboxListItemsAdapter.ITEMS_PER_PAGE, 0, type, new Response.Listener<Messages<V2BaseInboxItem>>() {
            @Override
            public void onResponse(Messages<V2BaseInboxItem> response) {
                // The first page loaded here goes to the section together with its type, icon and
                // title.
                openFragment(OneInboxSectionFragment.newInstance(type, response, drawableRes, titleRes));
            }
        }, mErrorListener);
    }

    /**
     * Loads the three survey tabs, each into the slot of its status ordinal, and opens the list
     * after the last reply.
     */
    private void openSurveys() {
        showLoading();
        // One slot per status value; builders.length is also the number of replies to wait for.
        final SurveyListBuilder[] builders = new SurveyListBuilder[OneInboxSurveyListFragmentStatusType.values().length];
        // A one-element array lets the anonymous listeners share a counter, since Java only lets
        // them capture effectively final locals.
        final int[] replies = {0};
        for (final OneInboxSurveyListFragmentStatusType status : OneInboxSurveyListFragmentStatusType.values()) {
            Response.Listener<SurveyListBuilder> listener = new Response.Listener<SurveyListBuilder>() {
                @Override
                public void onResponse(SurveyListBuilder response) {
                    // Each reply goes to the slot of its ordinal, so the array follows enum order
                    // whatever order the replies come in. For example, replies for ordinals 2, 0,
                    // 1 still fill slots 0, 1, 2.
                    builders[status.ordinal()] = response;
                    // The list opens on the last reply. If any request fails, mErrorListener
                    // closes the dialog and the count never reaches the length, so nothing opens.
                    if (++replies[0] == builders.length) {
                        openFragment(OneInboxSurveyListFragment.newInstance(builders, R.drawable.icn_inbox_surveys));
                    }
                }
            };
            // The personal tab has its own request, which takes no status.
            if (status == OneInboxSurveyListFragmentStatusType.PERSONAL) {
                OneInboxData.V2GetSurveySectionPersonalDetails(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, listener, mErrorListener);
            } else {
                OneInboxData.V2GetSurveySectionListDetails(getActivity(), status, OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, listener, mErrorListener);
            }
        }
    }

    /**
     * The push id and type go on to the opened list, once.
     */
    private void openFragment(Fragment fragment) {
        hideLoading();
        // A reply that arrives after the fragment has left its activity is dropped here, after the
        // dialog is closed.
        if (getActivity() == null) return;
        if (getArguments() != null && getArguments().containsKey(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID)) {
            // The new fragment must already have an arguments bundle from its newInstance. The
            // push keys are then removed, because coming back through the back stack rebuilds this
            // view and onViewCreated would otherwise open the list again.
            fragment.getArguments().putAll(getArguments());
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
        }
        // Using commitAllowingStateLoss lets a reply that arrives after the state has been saved
        // still switch screens; a plain commit would throw then.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void showLoading() {
        // Each call makes a new dialog and drops the reference to the old one.
        mLoadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));
    }

    private void hideLoading() {
        // The check covers a dialog that was never shown or already closed, such as a second
        // failing survey request.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The error path for every list request. Error display is skipped once the fragment is
     * detached.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideLoading();
            if (getActivity() != null) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        }
    };

    /**
     * Counter failures are silent, and the counters keep their previous text.
     */
    private final Response.ErrorListener mCountErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
}
