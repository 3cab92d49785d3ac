/*
 * Shows the user's IIN and, when the continue button is pressed, loads the user's estates for the
 * P40_40 service and lists their locations as radio buttons. A successful load replaces the
 * continue button with a sign button, which stays disabled until an estate is checked. The fetched
 * list is kept in resp, and the checked button's id is kept in radioId. All three getParamsFor
 * methods return the same JSON built from that list and id. They therefore need a successful load
 * and a checked estate before they are called.
 */
package kz.fentabex.egov.mgov.fragment.s4040;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.EstatesData;
import kz.fentabex.egov.mgov.model.EstateInfo;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface {

    /**
     * Builds the fragment and attaches the given bundle as its arguments.
     */
    public static RequestFragment newInstance(Bundle params) {
        RequestFragment f = new RequestFragment();
        f.setArguments(params);

        return f;
    }

    private ButtonWithLoader mSend;
    private ButtonSignService mSendAfterChooseEstate;
    private EditText editText_Iin;
    private RadioGroup radioGroupEstate;
    /**
     * Buttons built for the latest non-empty response, in the same order as that response.
     */
    private RadioButton[] _listOfEstate = null;
    private TextView warning;
    private RadioButton radioButtonEstate;
    private int radioIdx;
    /**
     * Id of the checked radio button; because each id is set to its estate's index, this is also
     * an index into resp.
     */
    private int radioId;
    private TextView chooseEstate;
    /**
     * Estates from the latest non-empty response; stays null until one arrives.
     */
    private ArrayList<EstateInfo> resp;
    public View view;

    public ArrayList<EstateInfo> getResp() {
        return resp;
    }

    public void setResp(ArrayList<EstateInfo> resp) {
        this.resp = resp;
    }

    public RequestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_service_40_40_request, container, false);

        editText_Iin = (EditText) view.findViewById(R.id.editTextIin);
        // The IIN is read-only; it is filled only for non-guest users, so a guest's field stays as
        // the layout leaves it.
        editText_Iin.setEnabled(false);
        mSend = (ButtonWithLoader) view.findViewById(R.id.continue_button);
        warning = (TextView) view.findViewById(R.id.warning_text);
        chooseEstate = (TextView) view.findViewById(R.id.choose_estate);
        mSendAfterChooseEstate = (ButtonSignService) view.findViewById(R.id.continue_button_after_choose_estate);

        // Registers this fragment with the sign button, together with the service prefix and the
        // action bar title.
        mSendAfterChooseEstate.setCallback(this, getServicePrefix(), getActionBarTitle());

        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity()))
            editText_Iin.setText(SharedPreferencesUtils.getIin(getActivity().getBaseContext()).toString());

        mSend.setOnClickListener(this);

        radioGroupEstate = (RadioGroup) view.findViewById(R.id.RadioGroupEstate);
        radioGroupEstate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id of -1 means nothing is checked, so the sign button stays in whatever state
                // it had and radioId keeps its old value.
                if(group.getCheckedRadioButtonId() != -1){
                    mSendAfterChooseEstate.setEnabled(true);
                    radioId = group.getCheckedRadioButtonId();
                }
            }

        });

        return view;
    }

    @Override
    public void onClick(View v) {
        getData();
    }

    private void getData(){
        CustomDialogHandler dialogHandler = new CustomDialogHandler();
        mSend.toggleLoader(true);
        EstatesData.getEstates(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<EstateInfo>>() {
            @Override
            public void onResponse(ArrayList<EstateInfo> response) {
                mSend.toggleLoader(false);
                // The loader is hidden first; if the fragment is no longer attached there is no
                // activity to build views or dialogs with.
                if (getActivity() == null) {
                    return;
                }

                if (response != null && !response.isEmpty()) {
                    // Clears buttons from an earlier load so that a repeated request does not
                    // append duplicates; the new ids restart at 0.
                    radioGroupEstate.removeAllViews();

                    // each radio button id is the index of its estate in the response list
                    _listOfEstate = new RadioButton[response.size()];
                    for (int i=0; i<response.size();i++){
                        _listOfEstate[i] = new RadioButton(getActivity());
                        _listOfEstate[i].setText(response.get(i).location);
                        _listOfEstate[i].setId(i);
                        radioGroupEstate.addView(_listOfEstate[i]);
                    }
                    // Swaps the continue button for the sign button so the list can be submitted
                    // only after a load.
                    mSend.setVisibility(View.GONE);
                    chooseEstate.setVisibility(View.VISIBLE);
                    mSendAfterChooseEstate.setVisibility(View.VISIBLE);

                    setResp(response);

                } else {
                    // A null or empty list shows a not-found dialog and leaves the continue button
                    // visible, so the user can try again.
                    final CustomDialog dlg = new CustomDialog(getActivity(), 2);
                    dlg.setTitle(R.string.data_not_found_404);
                    dlg.setMessage(R.string.data_not_found);
                    dlg.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When detached, only the loader is reset, because the error dialogs need an
                // activity.
                if (getActivity() == null) {
                    mSend.toggleLoader(false);
                    return;
                }
                // Closing this dialog finishes the whole activity, not just this fragment.
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dlg) {
                        mSend.toggleLoader(false);
                        getActivity().finish();
                    }
                });
                mSend.toggleLoader(false);
                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
            }
        });
    }

    private class CustomDialogHandler implements CustomDialog.OnCloseClickListener {
        @Override
        public void onClick(CustomDialog dlg) {
            dlg.dismiss();
            getActivity().onBackPressed();
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P40_40.get();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the sign button is disabled again until a radio button is
        // checked.
        mSendAfterChooseEstate.setEnabled(false);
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
        // Returns the text currently in the field, so a guest gets whatever the field holds.
        return editText_Iin.getText().toString();
    }

    private JSONObject getRequestParams() {
        JSONObject json = new JSONObject();
        try {
            // radioId is used directly as a list index, for example checking the second estate
            // gives radioId 1 and reads resp.get(1); its location becomes "address" and its rka
            // becomes "rca".
            json.put("address", getResp().get(radioId).location);
            json.put("iin", editText_Iin.getText().toString());
            json.put("rca", getResp().get(radioId).rka);
        } catch (JSONException e) {
            // On a JSONException the keys put so far are kept and the partly filled object is
            // still returned.
            e.printStackTrace();
        }
        return json;
    }
}
