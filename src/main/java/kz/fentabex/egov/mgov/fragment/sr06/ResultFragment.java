/*
 * Shows the result screen of a finished reservation. It reads an IIN and a Reservations object
 * from the fragment arguments and fills text views with the reservation number, time window,
 * expected date, address text and IIN. It then asks AssessmentData for the vote status, which
 * decides whether the assessment button is shown. onCreate must run before onCreateView, because
 * the views read mReservation. Both the first view creation and the refresh menu item go through
 * getLikeStatus, whose success and error callbacks dismiss the progress dialog.
 */
package kz.fentabex.egov.mgov.fragment.sr06;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import kz.fentabex.egov.mgov.model.Reservations;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * A single click listener serves three views, and onClick tells them apart by view id.
 */
public class ResultFragment extends BaseFragment implements View.OnClickListener {

    private Button mAssessmentButton;
    private RelativeLayout mNewRequestButton;
    private TextView mRequestNumberTextView,
            mArrivalTimeTextView,
            mUpdateDateTextView,
            mRequestExpectedDateTextView,
            mByAddressTextView;
    private TextView mIINAuthorizationTextView;

    private Reservations mReservation;
    private String mIIN;
    private ProgressDialog mDialog;
    private LinearLayout copyRequestNumber;
    /**
     * Formats epoch milliseconds as 24-hour time in the device time zone, so a slot reads like
     * "09:00 - 09:15".
     */
    private final SimpleDateFormat mTimeFormater = new SimpleDateFormat("HH:mm");

    /**
     * Writes the IIN and reservation into the caller's own bundle, which then becomes the
     * arguments, so the bundle must not be null.
     */
    public static ResultFragment newInstance(Bundle bundle, String iin, Reservations reservation) {
        ResultFragment fragment = new ResultFragment();
        bundle.putString(ExtrasUtils.EXTRA_IIN, iin);
        bundle.putSerializable(ExtrasUtils.EXTRA_RESERVATION, reservation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The bundle must already hold EXTRA_IIN and EXTRA_RESERVATION, since onCreateView calls
     * methods on the reservation.
     */
    public static ResultFragment newInstance(Bundle bundle) {
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Получаем переданный в Аргумент ИИН
        mIIN = this.getArguments().getString(ExtrasUtils.EXTRA_IIN);
        //Получаем объект с информацией о резервировании
        mReservation = (Reservations) this.getArguments().getSerializable(ExtrasUtils.EXTRA_RESERVATION);
        // Without this call onCreateOptionsMenu is never invoked and the refresh item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sr_06_result, container, false);
        // The update date is the device time when the view is built, not a value taken from the
        // reservation.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
        Date today = new Date();

        mAssessmentButton = (Button) view.findViewById(R.id.assessment_button);
        // The button stays hidden until getLikeStatus reports AVAILABLE.
        mAssessmentButton.setVisibility(View.GONE);
        mAssessmentButton.setOnClickListener(this);

        mNewRequestButton = (RelativeLayout) view.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);
        mRequestNumberTextView.setText(mReservation.getReservationNumber());
        mArrivalTimeTextView = (TextView) view.findViewById(R.id.arrival_time_textview);
        // Start and end are epoch milliseconds turned into Date objects, giving the arrival window
        // as "start - end".
        mArrivalTimeTextView.setText(String.format("%s - %s",
                mTimeFormater.format(new Date(mReservation.getReservationStartDate())),
                mTimeFormater.format(new Date(mReservation.getReservationEndDate()))));
        mUpdateDateTextView = (TextView) view.findViewById(R.id.request_update_date);
        mUpdateDateTextView.setText(dateFormat.format(today));

        // The month abbreviation follows the default locale, because no locale is passed here.
        SimpleDateFormat newDateFormat = new SimpleDateFormat("d MMM yyyy");
        mRequestExpectedDateTextView = (TextView) view.findViewById(R.id.request_expected_date);
        mRequestExpectedDateTextView.setText(newDateFormat.format(new Date(mReservation.getReservationStartDate())));
        mByAddressTextView = (TextView) view.findViewById(R.id.by_address);
        // The address line is whatever Reservations.toString returns.
        mByAddressTextView.setText(mReservation.toString());

        mIINAuthorizationTextView = (TextView) view.findViewById(R.id.iin_authorization);
        mIINAuthorizationTextView.setText(mIIN);

        // The dialog is created before getLikeStatus so the callbacks can dismiss it. It is only
        // shown on refresh, not on the first load.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(getString(R.string.loading_popup));

        copyRequestNumber = (LinearLayout) view.findViewById(R.id.linearLayoutCopyRequestNumber);
        copyRequestNumber.setOnClickListener(this);

        // This call comes after mAssessmentButton and mDialog are assigned, because the callbacks
        // use both.
        getLikeStatus();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The host activity must be a BaseServiceActivity, or this cast throws ClassCastException.
        super.onViewCreated(view, savedInstanceState);
        ((BaseServiceActivity) getActivity()).showHeader(false);
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the soft keyboard, using the clicked view's window token.
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {

            case R.id.assessment_button: {

                Bundle bundle = new Bundle();
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_ID, ServicePrefixEnum.SR_06.get());
                // The request number is read back from the text view, which onCreateView filled
                // with the reservation number.
                bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumberTextView.getText().toString());

                AssessmentFragment asFragment = AssessmentFragment.newInstance(bundle);

                // addToBackStack lets the back button return from the assessment screen to this
                // result.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, asFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            }
            case R.id.new_request_button: {
                // Finishes the current activity and starts a new one from the same intent that
                // launched it.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
            }
            case R.id.linearLayoutCopyRequestNumber: {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // trim drops surrounding whitespace before the number goes to the clipboard.
                ClipData clip = ClipData.newPlainText("Copy", mRequestNumberTextView.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.requestNumberCode), Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Shows the dialog before querying, and the response or error callback closes it.
            mDialog.show();
            getLikeStatus();
        }
        // Returns true for every item, including ones other than refresh, so each selection counts
        // as handled.
        return true;
    }

    private void getLikeStatus() {
        // The status query uses the IIN stored in SharedPreferences, not the mIIN argument shown
        // on screen.
        AssessmentData.getLikeStatus(this.getActivity(),
                ServicePrefixEnum.SR_06.get(), mReservation.getReservationNumber(),
                SharedPreferencesUtils.getIin(this.getActivity()), new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus voteStatus) {
                        // A null status leaves the button as it was, but the dialog is still
                        // dismissed below.
                        if (voteStatus != null) {
                            if (voteStatus == VoteStatus.AVAILABLE) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }

                        if (mDialog != null) {
                            mDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // On any network error the button is hidden, so no assessment can start
                        // from this screen.
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                }
        );
    }

    @Override
    public String getActionBarTitle() {
        // The title is the name of the SR_06 entry in the service list.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_06.get()).getName().toString();
    }
}
