/*
 * Lets the user pick one of their own real-estate records for the P3_16 service and sign a request
 * about it. Tapping the request button loads the user's estates and builds one radio button per
 * record; the button's view id equals its index in the loaded list. Picking a button enables the
 * sign button and stores that id in radioId. When signing asks for parameters, the record at that
 * index supplies the rights UID, which is sent with the user's IIN.
 */
package kz.fentabex.egov.mgov.fragment.p316;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.EstatesData;
import kz.fentabex.egov.mgov.model.rn.PersonRealEstateData;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    private ButtonWithLoader requestButton;
    private RadioGroup radioGroupEstate;
    /**
     * Radio buttons rebuilt on each successful load, one per estate record, in response order.
     */
    private RadioButton[] _listOfEstate = null;
    /**
     * Checked radio button id, which is also the index into realEstateDataArrayList.
     */
    private int radioId;
    /**
     * Records from the last load; it is set to an empty list when the load returns nothing or the
     * activity is gone.
     */
    private ArrayList<PersonRealEstateData> realEstateDataArrayList;

    private ButtonSignService mContinueButton;
    private LinearLayout mSignLayout;

    public RequestFragment() {
    }

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p3_16_request, container, false);

        requestButton = (ButtonWithLoader) view.findViewById(R.id.sendrequest);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRealty();
            }
        });

        mSignLayout = (LinearLayout) view.findViewById(R.id.select_realty);

        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        mContinueButton.setCallback(this, getServicePrefix(),
                getActionBarTitle());

        radioGroupEstate = (RadioGroup) view.findViewById(R.id.radioGroupEstate);
        radioGroupEstate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A value of -1 means nothing is checked; in that case the sign button and radioId
                // are left unchanged.
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                if (checkedRadioButtonId != -1) {
                    mContinueButton.setEnabled(true);
                    radioId = checkedRadioButtonId;
                }
            }
        });

        return view;
    }

    private void getRealty() {
        requestButton.toggleLoader(true);
        // Shows the loader while the estates are fetched; both the response path and the error
        // path hide it again.
        EstatesData.getPersonEstates(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<PersonRealEstateData>>() {
                    @Override
                    public void onResponse(ArrayList<PersonRealEstateData> response) {
                        requestButton.toggleLoader(false);
                        // The fragment may have detached while the request was running; the list
                        // is reset and no views are touched.
                        if (getActivity() == null) {
                            realEstateDataArrayList = new ArrayList<PersonRealEstateData>();
                            return;
                        }
                        if (response != null && !response.isEmpty()) {
                            // Clears buttons from an earlier load before adding new ones, so ids 0
                            // to n-1 stay unique and match list positions.
                            radioGroupEstate.removeAllViews();
                            _listOfEstate = new RadioButton[response.size()];
                            for (int i = 0; i < response.size(); i++) {
                                _listOfEstate[i] = new RadioButton(getActivity());
                                _listOfEstate[i].setText(response.get(i).getRealEstateAddress());
                                // Using the loop index as the view id is what lets
                                // getRequestParams fetch the chosen record with get(radioId).
                                _listOfEstate[i].setId(i);
                                radioGroupEstate.addView(_listOfEstate[i]);
                            }
                            // Swaps the request button for the selection and sign section once
                            // there is something to choose.
                            requestButton.setVisibility(View.GONE);
                            mSignLayout.setVisibility(View.VISIBLE);
                            realEstateDataArrayList = response;
                        } else {
                            // A null or empty response takes this branch and shows a not-found
                            // dialog instead of the selection list.
                            CustomDialog customDialog = new CustomDialog(getActivity(), 2);
                            customDialog.setTitle(R.string.data_not_found_404);
                            customDialog.setMessage(R.string.data_not_found);
                            customDialog.show();
                            realEstateDataArrayList = new ArrayList<PersonRealEstateData>();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closing the dialog shown by handleHttpError also finishes the host
                        // activity; a separate server-fault dialog is then shown as well.
                        GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                requestButton.toggleLoader(false);
                                getActivity().finish();
                            }
                        });
                        requestButton.toggleLoader(false);
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    }
                }
        );
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P3_16.get();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getRequestParams();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Builds an object with declarantUin and a nested person object holding the selected record's
     * realEstateRightUID. On a JSON error the exception is printed and whatever fields were
     * already added are still returned.
     */
    private JSONObject getRequestParams() {
        JSONObject result = new JSONObject();
        JSONObject person = new JSONObject();
        try {
            result.put("declarantUin", getIIN());
            person.put("realEstateRightUID", realEstateDataArrayList.get(radioId).getRealEstateRightUID());
            result.put("person", person);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
