/*
 * Shows a P1_21 Transaction's businessData in read-only fields and lets the user rate the request.
 * newInstance stores the Transaction in the fragment arguments, and onCreateView reads it back.
 * onCreateView fills the fields through fillFormData and replaceNullValues, then starts
 * getLikeStatus, whose callbacks decide whether the assessment button is visible and switch the
 * ViewSwitcher to its second child. The refresh menu item repeats that status request. The
 * new-request button removes this screen, and the assessment button opens AssessmentFragment with
 * the service id and request number.
 */
package kz.fentabex.egov.mgov.fragment.s121;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Transaction result screen.
 */
public class ResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown in place of null values, empty strings and zero timestamps.
     */
    private static final String NULLABLE_ICON = "-";
    private Transaction mTransaction;
    private RelativeLayout mAssessmentButton;
    private ViewSwitcher mViewSwitcher;

    public static ResultFragment newInstance(final Transaction transaction) {
        final ResultFragment fragment = new ResultFragment();
        final Bundle args = new Bundle();
        // Stored as a Serializable argument, so the Transaction is available again when the view
        // is recreated.
        args.putSerializable(ExtrasUtils.EXTRA_TRANSACTION, transaction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final @Nullable ViewGroup container,
            final @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_service_1_21_result,
                container, false);

        ((BaseServiceActivity) getActivity()).showHeader(true);
        mTransaction = (Transaction) getArguments().getSerializable(
                ExtrasUtils.EXTRA_TRANSACTION);

        mAssessmentButton = (RelativeLayout) view.findViewById(
                R.id.assessment_button_layout);
        mAssessmentButton.setOnClickListener(this);
        // The callbacks in getLikeStatus switch mViewSwitcher, which is only assigned a few lines
        // below, so this call relies on its listener running after onCreateView returns.
        getLikeStatus(mTransaction.requestNumber);

        view.findViewById(R.id.new_request_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeSectionFragment();
                    }
                }
        );

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        // The first child stays visible until the vote-status request answers, and its callbacks
        // then move to child 1.
        mViewSwitcher.setDisplayedChild(0);

        fillFormData(view);

        // Only the name row for the current language is kept: "ru" hides the Kazakh rows, "kk"
        // hides the Russian rows, and any other language keeps both.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            view.findViewById(R.id.name_sp_kaz_label).setVisibility(View.GONE);
            view.findViewById(R.id.name_sp_kaz_textview).setVisibility(View.GONE);
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK")) {
            view.findViewById(R.id.name_sp_ru_label).setVisibility(View.GONE);
            view.findViewById(R.id.name_sp_ru_textview).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, and the refresh item would never
        // appear.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_refresh) {
            // Refresh goes back to the first child and asks for the vote status again; the
            // callbacks switch the view back.
            mViewSwitcher.setDisplayedChild(0);
            getLikeStatus(mTransaction.requestNumber);
        }
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getServiceName();
    }

    /**
     * @return the service name.
     */
    private String getServiceName() {
        // Looks up the catalog entry for P1_21; an unknown id yields an empty title instead of
        // null.
        final CatalogService catalogService =
                ServiceListManager.getInstance(getActivity()).getServiceById(
                        ServicePrefixEnum.P1_21.get());

        if (catalogService != null) {
            return catalogService.getName().toString();
        } else {
            return "";
        }
    }

    @Override
    public void onClick(final View v) {
        Bundle extras = new Bundle();
        extras.putString(ExtrasUtils.EXTRA_SERVICE_ID, ServicePrefixEnum.P1_21.get());
        // AssessmentFragment receives the service id and this request number; the back stack lets
        // Back return to this result.
        extras.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mTransaction.requestNumber);

        final AssessmentFragment fragment = AssessmentFragment.newInstance(extras);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Every field goes through replaceNullValues, which chooses formatting by the TextView id. The
     * two date fields must therefore be given Long values and all the others String values, or the
     * casts there throw ClassCastException.
     */
    private void fillFormData(View view) {
        // Name
        replaceNullValues((TextView) view.findViewById(R.id.full_name_textview),
                mTransaction.businessData.getCurrentLanguageName(getActivity()));

        // Name-sp-kaz
        replaceNullValues((TextView) view.findViewById(R.id.name_sp_kaz_textview),
                mTransaction.businessData.ieNameKaz);

        // Name-sp-ru
        replaceNullValues((TextView) view.findViewById(R.id.name_sp_ru_textview),
                mTransaction.businessData.ieNameRus);

        // Date of state registration
        replaceNullValues((TextView) view.findViewById(R.id.state_registration_date_textview),
                mTransaction.businessData.regDate);

        // Date of deregistration
        replaceNullValues((TextView) view.findViewById(R.id.deregistration_date_textview),
                mTransaction.businessData.unregDate);

        // Reason for deregistration
        replaceNullValues((TextView) view.findViewById(R.id.deregistration_reason_textview),
                mTransaction.businessData.unregReason);

        // Additional info
        replaceNullValues((TextView) view.findViewById(R.id.additional_info_textview),
                mTransaction.businessData.getCurrentLanguageComments(getActivity()));
    }

    /**
     * Worked cases: null shows "-". For a date field, 0L becomes "" and then "-", while a non-zero
     * timestamp is formatted as dd-MM-yyyy. For other fields, an empty string shows "-" and any
     * other string is shown as is.
     */
    private void replaceNullValues(TextView textView, Object value) {
        if (value == null) {
            textView.setText(NULLABLE_ICON);
            return;
        }

        String valueText;
        switch (textView.getId()) {
            case R.id.deregistration_date_textview:
            case R.id.state_registration_date_textview:
                Long timestamp = (Long) value;
                if (timestamp == 0) {
                    valueText = "";
                } else {
                    valueText = DateUtils.getFormattedDate(timestamp,
                            "dd-MM-yyyy");
                }
                break;
            default:
                valueText = (String) value;
        }

        if (valueText.isEmpty()) {
            textView.setText(NULLABLE_ICON);
        } else {
            textView.setText(valueText);
        }
    }

    /**
     * Asks for the vote status of this request for the stored user IIN. AVAILABLE shows the
     * assessment button, any other non-null status hides it, and both show child 1. A null
     * response changes nothing, so the first child stays visible. On a request error, the button
     * is hidden and child 1 is shown.
     */
    private void getLikeStatus(String requestNumber) {
        AssessmentData.getLikeStatus(getActivity(), ServicePrefixEnum.P1_21.get(), requestNumber,
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        if (response != null) {

                            if (response == VoteStatus.AVAILABLE) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }

                            mViewSwitcher.setDisplayedChild(1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mAssessmentButton.setVisibility(View.GONE);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Closes current fragment.
     */
    private void closeSectionFragment() {
        // Pops the top back-stack entry and, in a separate transaction begun beforehand, removes
        // this fragment with a close transition.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }
}
