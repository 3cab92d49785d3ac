/*
 * Shows the result of a queue lookup and lets the user rate the service. newInstance packs the
 * IIN, queue position, request number, service prefix, region and an optional person name into the
 * arguments, onCreate copies them into fields, and onCreateView binds them to the layout. A
 * vote-status request decides whether the assessment button appears, and the ViewSwitcher shows
 * its first child while that request runs and its second once it answers or fails. The refresh
 * menu item repeats the request, and onDestroy cancels queued requests whose tag is the service
 * prefix.
 */
package kz.fentabex.egov.mgov.fragment.sr01;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.Name;
import kz.fentabex.egov.mgov.model.QueuePosition;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ResultFragment extends BaseFragment {

    private static final String EXTRA_NAME = MGovApplication.PACKAGE_NAME + ".extra.name";
    /**
     * Unlike the other keys, which come from ExtrasUtils, this one is local to the fragment and is
     * used only to carry the QueuePosition through the arguments.
     */
    private static final String EXTRA_QUEUE_POSITION = MGovApplication.PACKAGE_NAME + ".extra.queue_position";
    private static final String EXTRA_FULL_NAME_DISPLAYABLE = MGovApplication.PACKAGE_NAME + ".extra.full_name_displayable";

    private RelativeLayout mAssessmentButton;

    private View layoutIin;
    private View layoutFullName;

    private TextView mIinTextView;
    private TextView mLastNameView;
    private TextView mFirstNameView;
    private TextView mMiddleNameView;

    private ViewSwitcher mViewSwitcher;

    private String mIin;
    private QueuePosition mQueueDetail;
    private String mServicePrefix;
    private String mRequestNumber;
    private String mRegion;
    /**
     * When null, the screen shows the IIN block instead of the last, first and middle name block.
     */
    private Name mNameName;

    /**
     * Values go into the arguments bundle rather than fields, so Android can restore them when it
     * recreates the fragment.
     */
    public static ResultFragment newInstance(String iin, QueuePosition queueDetail, String requestNumber,
                                             String servicePrefix, String region, Name name) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_IIN, iin);
        bundle.putSerializable(EXTRA_QUEUE_POSITION, queueDetail);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putString(ExtrasUtils.EXTRA_REGION_NAME, region);
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_NAME, name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        mQueueDetail = (QueuePosition) getArguments().getSerializable(EXTRA_QUEUE_POSITION);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mRegion = getArguments().getString(ExtrasUtils.EXTRA_REGION_NAME);
        mNameName = (Name) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_sr_01_response, container, false);

        ((BaseServiceActivity) getActivity()).showHeader(true);

        layoutIin = rootView.findViewById(R.id.layout_iin);
        layoutFullName = rootView.findViewById(R.id.layout_full_name);

        mIinTextView = (TextView) rootView.findViewById(R.id.iin_textview);
        mIinTextView.setText(mIin);

        mLastNameView = (TextView) rootView.findViewById(R.id.last_name_textview);
        mFirstNameView = (TextView) rootView.findViewById(R.id.first_name_textview);
        mMiddleNameView = (TextView) rootView.findViewById(R.id.middle_name_textview);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);

        // Exactly one of the two identity blocks is visible: the IIN when no name was passed,
        // otherwise the three name parts.
        if (mNameName == null) {
            layoutIin.setVisibility(View.VISIBLE);
            layoutFullName.setVisibility(View.GONE);
        } else {
            layoutIin.setVisibility(View.GONE);
            layoutFullName.setVisibility(View.VISIBLE);

            mLastNameView.setText(mNameName.lastName);
            mFirstNameView.setText(mNameName.firstName);
            mMiddleNameView.setText(mNameName.middleName);
        }

        // Formats the apply date with a two-digit day and month and a four-digit year separated by
        // slashes, using the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        ((TextView) rootView.findViewById(R.id.apply_date_textview))
                .setText(simpleDateFormat.format(new Date(mQueueDetail.queueDate)));

        ((TextView) rootView.findViewById(R.id.queue_name_textview)).setText(mQueueDetail.toString());
        ((TextView) rootView.findViewById(R.id.queue_position_textview)).setText(mQueueDetail.queuePosition);
        ((TextView) rootView.findViewById(R.id.region_textview)).setText(mRegion);

        // The button's final visibility is set by getLikeStatus, not here.
        mAssessmentButton = (RelativeLayout) rootView.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The service prefix is passed under the service-id key, which AssessmentFragment
                // receives together with the request number.
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);

                AssessmentFragment fragment = AssessmentFragment.newInstance(bundle);
                // Adding the transaction to the back stack lets Back return to this screen; its
                // view is then rebuilt, so the vote status is fetched again.
                getActivity().getSupportFragmentManager().beginTransaction().
                        replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        });

        // Shows the first child while the status request is pending; both callbacks in
        // getLikeStatus switch to the second.
        mViewSwitcher.setDisplayedChild(0);
        getLikeStatus();

        View newRequest = rootView.findViewById(R.id.new_request_button);
        newRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack leaves this result screen so the user can start a new
                // request.
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu would not be invoked and the
        // refresh item would not appear.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests in the shared Volley queue whose tag equals the service prefix,
        // so their callbacks do not run after the fragment is destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh puts the loading child back and re-runs the status request; the method returns
        // true for every item, including ones it does not handle.
        if (item.getItemId() == R.id.action_refresh) {
            mViewSwitcher.setDisplayedChild(0);
            getLikeStatus();
        }
        return true;
    }

    /**
     * Asks AssessmentData whether the signed-in user (IIN from shared preferences) may still rate
     * this request, and shows the assessment button only for AVAILABLE.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber,
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        // A null response leaves the button's current visibility unchanged but
                        // still ends the loading state.
                        if (response != null) {
                            if (response == VoteStatus.AVAILABLE) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the button is hidden, so rating is not offered when the
                        // status is unknown.
                        mAssessmentButton.setVisibility(View.GONE);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                }
        );
    }

    @Override
    public String getActionBarTitle() {
        // The title always names the SR_01 service from the service list, whatever prefix was
        // passed in.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_01.get()).
                getName().toString();
    }
}
