/*
 * Shows the result of a vehicle inspection lookup: the VehicleInspection and the service prefix
 * arrive in the fragment arguments and are written into text views when the view is created. It
 * then asks AssessmentData whether this request can be rated, and the answer decides whether the
 * assessment button is shown. The new request button restarts the hosting activity with its
 * current intent, while the assessment button opens AssessmentFragment for the same request
 * number. Requests still pending under the service prefix are cancelled when the view is
 * destroyed.
 */
package kz.fentabex.egov.mgov.fragment.sr07;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.VehicleInspection;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Status Fragment for SR-07 service
 */

public class StatusFragment extends BaseFragment implements View.OnClickListener {

    public TextView mRequestNumberTextview;
    public TextView mTextViewVehicleModel;
    public TextView mTextViewVehicleNumber;
    public TextView mTextViewDate;
    public TextView mTextViewExpirationDate;
    public TextView mServiceNameTextView;
    public TextView mUpdateDateTextView;

    /**
     * Read from the arguments in onCreateView and later used for the request number in
     * getLikeStatus and onClick.
     */
    private VehicleInspection mVehicleInspection;
    /**
     * Set in onCreate and used as the service id for the assessment screen, as a parameter of the
     * vote status query, and as the cancellation key in onDestroyView.
     */
    private String mServicePrefix;

    private Button mAssessmentButton;

    /**
     * Both extras are written into the Bundle passed in, not into a copy, so the caller's bundle
     * gains them too; its other entries stay and are read later by getActionBarTitle.
     */
    public static StatusFragment newInstance(Bundle args, VehicleInspection vehicleInspection, String servicePrefix) {
        StatusFragment statusFragment = new StatusFragment();
        args.putSerializable(ExtrasUtils.EXTRA_VEHICLE_INSPECTION, vehicleInspection);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        statusFragment.setArguments(args);
        return statusFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_sr_07_result, container, false);
        mRequestNumberTextview = (TextView) rootView.findViewById(R.id.request_number_textview);
        mTextViewVehicleModel = (TextView) rootView.findViewById(R.id.textViewVehicleModel);
        mTextViewVehicleNumber = (TextView) rootView.findViewById(R.id.textViewVehicleNumber);
        mTextViewDate = (TextView) rootView.findViewById(R.id.textViewDate);
        mTextViewExpirationDate = (TextView) rootView.findViewById(R.id.textViewExpirationDate);
        mUpdateDateTextView = (TextView) rootView.findViewById(R.id.request_update_date);
        // The inspection must be read before getLikeStatus runs below, because that call uses its
        // request number.
        mVehicleInspection = (VehicleInspection) getArguments().getSerializable(ExtrasUtils.EXTRA_VEHICLE_INSPECTION);
        mTextViewVehicleModel.setText(mVehicleInspection.vehicleModel);
        mTextViewVehicleNumber.setText(mVehicleInspection.vehicleNumber);
        // Both dates are long millisecond values, formatted as day-month-year in the device's
        // default locale and time zone.
        mTextViewDate.setText(getDatefromLongToString(mVehicleInspection.date));
        mTextViewExpirationDate.setText(getDatefromLongToString(mVehicleInspection.expirationDate));
        mRequestNumberTextview.setText(mVehicleInspection.requestNumber);
        // The update stamp is the device's current time when the view is built, not a value from
        // the response.
        mUpdateDateTextView.setText(new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault()).format(new Date()));
        mServiceNameTextView = (TextView) rootView.findViewById(R.id.textViewServiceName);
        mServiceNameTextView.setText(getActionBarTitle());
        rootView.findViewById(R.id.new_request_button).setOnClickListener(this);
        mAssessmentButton = (Button) rootView.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(this);
        // Runs on every view creation, so after Back from AssessmentFragment the vote status is
        // queried again.
        getLikeStatus();
        return rootView;
    }

    private void getLikeStatus() {
        Response.Listener<VoteStatus> listener = new Response.Listener<VoteStatus>() {
            @Override
            public void onResponse(VoteStatus response) {
                // A null status leaves the button at whatever visibility the layout gives it;
                // AVAILABLE shows it, and every other status hides it.
                if (response != null) {
                    if (response == VoteStatus.AVAILABLE) {
                        mAssessmentButton.setVisibility(View.VISIBLE);
                    } else {
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any failure the button is hidden, so rating is not offered when the status is
                // unknown.
                mAssessmentButton.setVisibility(View.GONE);
            }
        };

        // The query sends the service prefix, the inspection's request number and the value
        // SharedPreferencesUtils.getIin returns for this activity.
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mVehicleInspection.requestNumber, SharedPreferencesUtils.getIin(getActivity()), listener, errorListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests under the service prefix, so a late vote status response does
        // not reach the destroyed view.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(false);
    }

    @Override
    public String getActionBarTitle() {
        // Taken from the arguments passed on from RequestFragment; Bundle.getString returns null
        // if that key was never set.
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    private String getDatefromLongToString(long milis) {
        // Builds a fresh formatter with the day-month-year pattern on each call and hands off to
        // the overload below.
        return getDatefromLongToString(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()), milis);
    }

    private String getDatefromLongToString(SimpleDateFormat formatter, long milis) {
        // The long is treated as milliseconds since the epoch, as java.util.Date expects.
        Date date = new Date(milis);
        return getDatefromDateToString(formatter, date);
    }

    private String getDatefromDateToString(SimpleDateFormat formatter, Date date) {
        String stringdate = formatter.format(date).toString();
        return stringdate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_request_button:
                // The intent is taken before finish, so the same activity with the same extras
                // starts again and this result screen and its back stack are discarded.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
            case R.id.assessment_button:
                Bundle args = new Bundle();
                // The assessment screen gets a new bundle holding only the service prefix and the
                // request number, not this fragment's arguments.
                args.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mVehicleInspection.requestNumber);

                AssessmentFragment fragment = AssessmentFragment.newInstance(args);

                // The replace is added to the back stack, so Back from the assessment screen
                // returns to this result screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                break;
        }
    }
}
