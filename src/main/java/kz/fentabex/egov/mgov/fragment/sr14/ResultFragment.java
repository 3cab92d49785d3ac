/*
 * Shows a departure query result passed in the arguments: the debtor's name, then either the BIN
 * or the IIN with ban count and departure status, the count of enforcement proceedings, and one
 * numbered button per row that fills six shared text views with that row's details. Separately, it
 * asks whether the user may rate this request. The ViewSwitcher shows child 0 while that query
 * runs and child 1 after either callback. The refresh menu repeats the query, and the new-request
 * button restarts the activity with its own intent.
 */
package kz.fentabex.egov.mgov.fragment.sr14;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.model.DepartureDictionary;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ResultFragment extends BaseFragment{

    private View rootView;
    /**
     * Read from the arguments in onCreateView and used later by the row buttons, the assessment
     * click and getLikeStatus, so it must be set before any of them runs.
     */
    private DepartureDictionary _departureRequest;

    /** Informations about enforcement documents*/
    private Button[] _listOfRegisters = null;
    private TextView _authorityTextView; /** выдавший исп. документ */
    private TextView _numberOfEnforcement; /** номер исп. документа*/
    private TextView _dateOfEnforcement; /** дата выдачи исп. документа*/
    private TextView _amountDue; /** сумма долга  */
    private TextView _territorialDivision; /** територяальный подразделения*/
    /**
     * Filled from getDanaBanOnLeaving for the selected row, like the five fields above.
     */
    private TextView _dataBanOnLeaving;

    /**
     * A TextView used as a button to open the assessment screen. It is shown only when the vote
     * status is AVAILABLE.
     */
    private TextView mAssessmentButton;

    /**
     * Read in onCreate from the arguments set by newInstance. It is sent as the service id in the
     * vote query and in the assessment arguments.
     */
    private String _servicePrefix;
    private ViewSwitcher mViewSwitcher;


    public static ResultFragment newInstance(Bundle args, DepartureDictionary departureRequest, String prefix) {
        ResultFragment fragment = new ResultFragment();
        args.putSerializable(ExtrasUtils.EXTRA_DEPARTURE_REQUEST, departureRequest);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, prefix);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _servicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_service_sr_14_result, container, false);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);

        _departureRequest = (DepartureDictionary)getArguments().getSerializable(ExtrasUtils.EXTRA_DEPARTURE_REQUEST);
        // With zero rows, no debtor fields are filled and no row buttons are built, but the
        // assessment link and vote query below still run.
        if(_departureRequest.getRowsSize() > 0) {

            TextView debtorName = (TextView) rootView.findViewById(R.id.debtorName_textview);
            debtorName.setText(" " + _departureRequest.getDebtor(0));

            TextView debtorIin;
            TextView debtorBin;
            TextView numberOfEnforcement;
            TextView departureStatusTextView;

            LinearLayout iin_debtor_layout = (LinearLayout) rootView.findViewById(R.id.iin_debtor_layout);
            LinearLayout bin_debtor_layout = (LinearLayout) rootView.findViewById(R.id.bin_debtor_layout);
            LinearLayout departureStatus_layout = (LinearLayout) rootView.findViewById(R.id.departure_status_layout);
            LinearLayout numberOfEnforcement_layout = (LinearLayout) rootView.findViewById(R.id.number_of_ban_on_leaving_layout);

            // Only row 0 decides the layout. A "-" IIN shows the BIN row and hides the IIN,
            // departure status and ban count rows. Otherwise only the BIN row is hidden.
            if(_departureRequest.getDebtorIin(0).equals("-")) {
                iin_debtor_layout.setVisibility(View.GONE);
                departureStatus_layout.setVisibility(View.GONE);
                numberOfEnforcement_layout.setVisibility(View.GONE);

                debtorBin = (TextView) rootView.findViewById(R.id.bin_debtor_textview);
                debtorBin.setText(" " + _departureRequest.getDebtorBin(0));
            } else {
                bin_debtor_layout.setVisibility(View.GONE);

                debtorIin = (TextView) rootView.findViewById(R.id.debtorIin_textview);
                debtorIin.setText(" " + _departureRequest.getDebtorIin(0));

                numberOfEnforcement = (TextView) rootView.findViewById(R.id.number_of_ban_on_leaving_textview);
                numberOfEnforcement.setText(" " + _departureRequest.banCount);

                departureStatusTextView = (TextView)rootView.findViewById(R.id.departureStatus_textview);
                // Green permitted text or red not-permitted text, both taken from resources.
                if(_departureRequest.isPermitedDeparture()) {
                    departureStatusTextView.setText(" " + getResources().getString(R.string.permited_title));
                    departureStatusTextView.setTextColor(getResources().getColor(R.color.text_color_green));
                } else {
                    departureStatusTextView.setText(" " + getResources().getString(R.string.not_permited_title));
                    departureStatusTextView.setTextColor(getResources().getColor(R.color.text_color_red));
                }
            }

            TextView numberOfEnforcementProceedings = (TextView)rootView.findViewById(R.id.number_of_enforcement_proceedings_textview);
            // The proceedings count is shown for both IIN and BIN debtors.
            numberOfEnforcementProceedings.setText(" " + _departureRequest.ipCount);

            SetUpLayout(_departureRequest.getRowsSize());
        }

        mAssessmentButton = (TextView) rootView.findViewById(R.id.assessment_textview);
        mAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args=new Bundle();
                args.putString(ExtrasUtils.EXTRA_SERVICE_ID, _servicePrefix);
                // The request number ties the rating to this query result.
                args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, _departureRequest.requestNumber);

                AssessmentFragment assessmentFragment = AssessmentFragment.newInstance(args);
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, assessmentFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        // The loading child is shown before the query so stale content is hidden until a callback
        // switches to child 1.
        mViewSwitcher.setDisplayedChild(0);
        getLikeStatus();

        rootView.findViewById(R.id.new_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current intent is read before finish, then started again, so the activity
                // reopens on its first screen with the same extras.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_14.get()).getName().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_refresh:
                mViewSwitcher.setDisplayedChild(0);
                getLikeStatus();
                break;
            default:
                break;

        }
        // Returns true for every item, including ones this fragment does not handle.
        return true;
    }


    /**
     * Looks up the six shared detail views, shows row 0, and then builds countRows buttons
     * labelled from 1. For example, countRows 3 gives buttons "1", "2" and "3", and tapping "2"
     * shows row 1.
     */
    private void SetUpLayout(int countRows){
        _authorityTextView = (TextView)rootView.findViewById(R.id.authority_issued_enforcement_document_editText);
        _numberOfEnforcement = (TextView)rootView.findViewById(R.id.numberOfEnforcement_editText);
        _dateOfEnforcement = (TextView)rootView.findViewById(R.id.dateOfEnforcement_editText);
        _amountDue = (TextView)rootView.findViewById(R.id.amountDue_editText);
        _territorialDivision = (TextView)rootView.findViewById(R.id.territorialDivision_editText);
        _dataBanOnLeaving = (TextView)rootView.findViewById(R.id.danaBanOnLeaving_editText);

        int id = 0;
        // Zero or fewer rows makes the id -1, which fills every detail field with "-".
        if(!(countRows > 0)) id = -1;
        SetUpFieldsById(id);

        _listOfRegisters = new Button[countRows];

        LinearLayout numberOfRegisters_layout = (LinearLayout)rootView.findViewById(R.id.column_linearlayout);
        for (int i =0; i < countRows; i++) {
            _listOfRegisters[i] = new Button(getActivity(), null, R.style.MGOV_EmptyStyleButton);
            // ViewGroup.LayoutParams takes pixels, so each button is 100 by 100 pixels whatever
            // the screen density.
            _listOfRegisters[i].setLayoutParams(new ViewGroup.LayoutParams(100, 100));
            _listOfRegisters[i].setGravity(Gravity.CENTER);
            _listOfRegisters[i].setText(String.valueOf(i + 1));
            _listOfRegisters[i].setTextSize(_listOfRegisters[i].getTextSize() * 1.0f);
            // The view id is set to the zero-based row index, while the label is one-based.
            _listOfRegisters[i].setId(i);
            // setBackground exists only from API 16 (Jelly Bean), so older devices use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                _listOfRegisters[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_without_style));
            } else {
                _listOfRegisters[i].setBackground(getResources().getDrawable(R.drawable.button_without_style));
            }
            _listOfRegisters[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button button = (Button) v;
                    try {
                        // The row is recovered from the button label, so the label must stay a
                        // plain number. A parse failure leaves the fields unchanged.
                        int number = Integer.parseInt(button.getText().toString());
                        SetUpFieldsById(number - 1);
                    } catch (NumberFormatException e) {
                    }
                }
            });
            numberOfRegisters_layout.addView(_listOfRegisters[i]);
        }
    }
    /**
     * A negative id fills all six fields with "-". Otherwise each field takes row id of the
     * result. SetUpLayout must have looked up the views first.
     */
    private void SetUpFieldsById(int id){
        if(id < 0) {
            _authorityTextView.setText("-");
            _numberOfEnforcement.setText("-");
            _dateOfEnforcement.setText("-");
            _amountDue.setText("-");
            _territorialDivision.setText("-");
            _dataBanOnLeaving.setText("-");
        } else {
            _authorityTextView.setText(_departureRequest.getAuthority(id));
            _numberOfEnforcement.setText(_departureRequest.getNumberOfEnforcement(id));
            _dateOfEnforcement.setText(_departureRequest.getDateOfEnforcement(id));
            _amountDue.setText(_departureRequest.getAmountDue(id));
            _territorialDivision.setText(_departureRequest.getTerritorialDivision(id));
            _dataBanOnLeaving.setText(_departureRequest.getDanaBanOnLeaving(id));
        }
    }


    /**
     * Queries the vote status using the service prefix, the request number and the stored IIN.
     */
    private void getLikeStatus() {

        AssessmentData.getLikeStatus(getActivity(), _servicePrefix,_departureRequest.requestNumber, SharedPreferencesUtils.getIin(getActivity()),new Response.Listener<VoteStatus>() {

            @Override
            public void onResponse(VoteStatus status) {

                // A null status leaves the assessment link as it was and only switches the view.
                if (status != null) {
                    if (status == VoteStatus.AVAILABLE) {
                        mAssessmentButton.setVisibility(View.VISIBLE);
                    } else
                        mAssessmentButton.setVisibility(View.GONE);
                }

                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On any error, the assessment link is hidden and the content is still shown, so
                // the screen never stays on the loading child.
                mAssessmentButton.setVisibility(View.GONE);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }
}
