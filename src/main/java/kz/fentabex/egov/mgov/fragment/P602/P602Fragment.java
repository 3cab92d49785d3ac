/*
 * Looks up the social status for an IIN, shows the result, and for the user's own IIN with a
 * changeable status opens a form to pick a new one. sendRequest handles the lookup and switches
 * the lookup views for the result views. The change form fills statusId and advancedStatusId from
 * dictionary dialogs, loads the person record through getPerson, and re-runs isFormValid after
 * every input so the continue button is enabled only when the form is complete. ButtonSignService
 * then reads the payload from getParamsForEDS, which expects person to be loaded already.
 */
package kz.fentabex.egov.mgov.fragment.P602;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.ServiceData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Dictionary;
import kz.fentabex.egov.mgov.model.P602.SocialStatusResponse;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextWatcher is implemented so that edits to the organization field re-run validation. The date
 * and before/after text callbacks have empty bodies.
 */
public class P602Fragment extends ServiceInformationFragment implements TextWatcher, DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    private EditText iinEditText;
    private ButtonWithLoader sendButton;
    private TextView iinTextView;

    private EditText organizationEditText;

    private MGOVPicker mStatusPicker;
    private MGOVPicker mAdvancedStatusPicker;

    private MGOVPicker mPayOsmsPicker;
    /**
     * These hold the dictionary ids of the chosen entries, not their display text.
     * advancedStatusId goes back to null whenever a new status is picked.
     */
    private String statusId, advancedStatusId;

    private TextView mAdvancedStatusTextView;

    private CustomDialog mSelectStatusDialog, mSelectAdvancedStatusDialog, mSelectPayOsmsDialog;

    private ButtonSignService mContinueButton;
    private TextView result_title, result_data;
    private ButtonWithLoader newrequest_button, changestatus_button;

    private LinearLayout buttonLayout;
    private LinearLayout statuslayout;
    private LinearLayout changelayout;
    /**
     * Stays null until the getPerson response arrives. isFormValid keeps the continue button
     * disabled while it is null, because getParamsForEDS dereferences it.
     */
    private PersonShort person;

    /**
     * This is the position picked in the pay dialog. Position 0 maps to "PAYS" and any other
     * position to "DO_NOT_PAY", and the field is 0 until a pick is made.
     */
    private int mSelectedItem;
    private String osms;

    public static P602Fragment newInstance(Bundle args) {
        P602Fragment fragment = new P602Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_service_p6_02, container, false);

        iinTextView = (TextView) rootView.findViewById(R.id.iin_textview);
        iinEditText = (EditText) rootView.findViewById(R.id.iin_edittext);

        sendButton = (ButtonWithLoader) rootView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });


        result_title = (TextView) rootView.findViewById(R.id.result_title);
        result_data = (TextView) rootView.findViewById(R.id.result_data);

        newrequest_button = (ButtonWithLoader) rootView.findViewById(R.id.newrequest_button);
        // Returns the screen to the lookup state by hiding the result views and clearing both the
        // result text and the typed IIN.
        newrequest_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonLayout.setVisibility(View.GONE);
                result_title.setVisibility(View.GONE);
                result_data.setVisibility(View.GONE);
                newrequest_button.setVisibility(View.GONE);
                changestatus_button.setVisibility(View.GONE);

                result_data.setText("");

                iinEditText.setVisibility(View.VISIBLE);
                iinEditText.setText("");
                iinTextView.setVisibility(View.VISIBLE);



                sendButton.setVisibility(View.VISIBLE);
            }
        });

        changestatus_button = (ButtonWithLoader) rootView.findViewById(R.id.changestatus_button);
        changestatus_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the status summary for the change form and starts loading the person
                // record. The continue button cannot be enabled until that record arrives.
                statuslayout.setVisibility(View.GONE);
                changelayout.setVisibility(View.VISIBLE);
                getPerson();
            }
        });


        buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_layout);
        statuslayout = (LinearLayout) rootView.findViewById(R.id.status_layout);
        changelayout = (LinearLayout) rootView.findViewById(R.id.change_layout);

        mSelectStatusDialog = new CustomDialog(getActivity(), 2);
        mSelectAdvancedStatusDialog = new CustomDialog(getActivity(), 2);
        mSelectPayOsmsDialog = new CustomDialog(getActivity(), 2);

        mAdvancedStatusTextView = (TextView) rootView.findViewById(R.id.advanced_status_title);

        mStatusPicker = (MGOVPicker) rootView.findViewById(R.id.status_button);

        mAdvancedStatusPicker = (MGOVPicker) rootView.findViewById(R.id.advanced_status_button);

        mPayOsmsPicker = (MGOVPicker) rootView.findViewById(R.id.pay_osms_button);

        mStatusPicker.bindDialog(mSelectStatusDialog);
        mAdvancedStatusPicker.bindDialog(mSelectAdvancedStatusDialog);
        mPayOsmsPicker.bindDialog(mSelectPayOsmsDialog);

        organizationEditText = (EditText) rootView.findViewById(R.id.organization_edittext);
        organizationEditText.addTextChangedListener(this);

        // The pay options come from a static string array. The chosen text is written into the
        // picker, and isFormValid requires that text to be non-empty.
        mSelectPayOsmsDialog.setItems(R.array.service_650_payosms_array, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String item = adapterView.getItemAtPosition(i).toString();
                mPayOsmsPicker.setText(item);

                mSelectedItem = i;
                mSelectPayOsmsDialog.dismiss();
                isFormValid();
            }
        });

        // The status list is fetched every time the dialog is shown, so its items are rebuilt on
        // each open rather than cached.
        mSelectStatusDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getStatuses();
            }
        });

        mSelectAdvancedStatusDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        mContinueButton = (ButtonSignService) rootView.findViewById(R.id.continue_button);
        // This fragment serves as both the signing callback and the validation callback. They are
        // registered under the P6_50 prefix, while the lookup request uses getServicePrefix, which
        // returns P6_02.
        mContinueButton.setCallback(this, this, ServicePrefixEnum.P6_50.get(), getActionBarTitle());

        return rootView;

    }

    private void sendRequest() {

        // The typed IIN is sent exactly as entered, with no local format check. Bad input is
        // reported back through statusCode.
        ServiceData.getSocialStatus(getContext(), getServicePrefix(), iinEditText.getText().toString(), new Response.Listener<SocialStatusResponse>() {
            @Override
            public void onResponse(SocialStatusResponse response) {

                // Codes 0 through 6 count as a found status and show the result. -1 shows the
                // incorrect_iin message, and any other value, for example 7 or -2, shows
                // iin_not_found.
                if (response.statusCode >= 0 && response.statusCode < 7) {

                    buttonLayout.setVisibility(View.VISIBLE);
                    result_title.setVisibility(View.VISIBLE);
                    result_title.setText(String.format(getContext().getString(R.string.status_result_title), iinEditText.getText().toString()));
                    result_data.setVisibility(View.VISIBLE);
                    newrequest_button.setVisibility(View.VISIBLE);

                    result_data.setText(response.toString());

                    iinEditText.setVisibility(View.GONE);
                    iinTextView.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);

                    // The typed IIN is compared with the one stored in shared preferences.
                    // Changing is offered only for the user's own IIN with statusCode 0 and
                    // subStatusCode 20. The weight sum is 2 when both buttons show and 1 when only
                    // the new-request button does, so the visible buttons fill the row.
                    if (iinEditText.getText().toString().equals(getIIN())) {


                        if (response.statusCode == 0 && response.subStatusCode == 20) {


                            changestatus_button.setVisibility(View.VISIBLE);
                            buttonLayout.setWeightSum(2);

                        } else {
                            changestatus_button.setVisibility(View.GONE);
                            buttonLayout.setWeightSum(1);

                        }
                    } else {

                        changestatus_button.setVisibility(View.GONE);
                        buttonLayout.setWeightSum(1);
                    }


                } else if (response.statusCode == -1) {

                    GlobalUtils.showErrorDialog(getString(R.string.title_attention), getContext().getString(R.string.incorrect_iin), getContext());
                } else {

                    GlobalUtils.showErrorDialog(getString(R.string.title_attention), getContext().getString(R.string.iin_not_found), getContext());

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.showErrorDialog(getString(R.string.title_attention),getContext().getString(R.string.server_error), getContext());

            }
        });
    }

    private void getStatuses() {

        // The top-level status list is requested under the P6_50 prefix, the same prefix the
        // signing button uses.
        DictionaryData.getLinearDictionary(getContext(), "MTSZN_STATUSES_LIST", "", ServicePrefixEnum.P6_50.get(), new Response.Listener<ArrayList<Dictionary>>() {
            @Override
            public void onResponse(final ArrayList<Dictionary> dictionaries) {
                // The dialog gets a copy of the list, but the click handler indexes the original
                // dictionaries by position i. This works only while the dialog shows the entries
                // in the same order.
                mSelectStatusDialog.setItems(new ArrayList(dictionaries), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        mSelectStatusDialog.toggleDataLoading(false);
                        mSelectStatusDialog.dismiss();

                        mStatusPicker.setText(dictionaries.get(i).toString());
                        statusId = dictionaries.get(i).id;

                        // Only ids 15, 16 and 19 show the advanced picker and load its list.
                        // validateAdvancedStatus checks the same three ids, so the two sets must
                        // change together.
                        if (statusId.equals("15") || statusId.equals("16") || statusId.equals("19")) {
                            // The advanced choice is cleared in both branches. This stops a value
                            // picked under an earlier status from being sent as dopStatus.
                            mAdvancedStatusPicker.setText("");
                            advancedStatusId = null;
                            mAdvancedStatusPicker.setVisibility(View.VISIBLE);
                            mAdvancedStatusTextView.setVisibility(View.VISIBLE);
                            getAdvancedStatuses(statusId);
                        } else {
                            mAdvancedStatusPicker.setText("");
                            advancedStatusId = null;
                            mAdvancedStatusPicker.setVisibility(View.GONE);
                            mAdvancedStatusTextView.setVisibility(View.GONE);
                        }

                        // This runs after every status pick. A status that needs an advanced
                        // choice keeps the form invalid until one is picked.
                        isFormValid();

                    }
                }, true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getContext(), error);

            }
        });

    }

    private void getAdvancedStatuses(String statusId) {


        // The advanced list is filtered by the chosen statusId, passed as the dictionary's parent
        // value.
        DictionaryData.getLinearDictionary(getContext(), "MTSZN_DOPSTATUSES_LIST", statusId, ServicePrefixEnum.P6_50.get(), new Response.Listener<ArrayList<Dictionary>>() {
            @Override
            public void onResponse(final ArrayList<Dictionary> dictionaries) {
                mSelectAdvancedStatusDialog.setItems(new ArrayList(dictionaries), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // As with the status dialog, the id is read from the original list at the
                        // clicked position.
                        mSelectAdvancedStatusDialog.toggleDataLoading(false);
                        mSelectAdvancedStatusDialog.dismiss();

                        mAdvancedStatusPicker.setText(dictionaries.get(i).toString());
                        advancedStatusId = dictionaries.get(i).id;
                        isFormValid();
                    }
                }, true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getContext(), error);

            }
        });

    }

    private void getPerson() {
        // This uses the IIN stored in shared preferences, not the typed one. The change button is
        // shown only when the two match.
        UserData.getPersons(getContext(), ServicePrefixEnum.P6_50.get(), getIIN(), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort person) {
                // The record is stored before validation runs, so a form that is otherwise
                // complete becomes submittable as soon as the record arrives.
                P602Fragment.this.person = person;
                isFormValid();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getContext(), error);

            }
        });
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_02.get();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This fires on each keystroke in the organization field, so clearing the field disables
        // the continue button at once.
        isFormValid();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jsonParams = new JSONObject();
        try {

            // The same object is used for EDS, MSign and OTP signing. With org.json, putting a
            // null value removes the key, so null names, address, bin and a null dopStatus are
            // left out of the payload.
            jsonParams.put("declarantUin", getIIN());


            jsonParams.put("firstName", person.name.firstName);
            jsonParams.put("middleName", person.name.middleName);
            jsonParams.put("lastName", person.name.lastName);

            // Each present part gets a trailing space except middleName. For example, lastName
            // "A", firstName "B" and middleName null give "A " + "B " + "" = "A B ".
            String fullName = ((person.name.lastName == null ? "" : person.name.lastName + " ")
                    + (person.name.firstName == null ? "" : person.name.firstName + " ")
                    + (person.name.middleName == null ? "" : person.name.middleName));

            jsonParams.put("fullName", fullName);
            jsonParams.put("birthDay", person.dateOfBirth);
            jsonParams.put("address", null);

            jsonParams.put("organizationName", organizationEditText.getText().toString());
            jsonParams.put("bin", null);
            jsonParams.put("socialstatus", statusId);

            // The pay choice becomes a fixed token by position, not the displayed text.
            if (mSelectedItem == 0) {
                jsonParams.put("ocms", ("PAYS"));
            } else {
                jsonParams.put("ocms", ("DO_NOT_PAY"));
            }

            jsonParams.put("dopStatus", advancedStatusId);

        } catch (JSONException e) {
            // A JSONException is only logged, so the caller gets whatever fields were put before
            // the failure.
            e.printStackTrace();
        }

        return jsonParams;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // MSign signing sends exactly the EDS payload.
        JSONObject params = getParamsForEDS();
        return params;
    }

    @Override
    public JSONObject getParamsForOTP() {
        // OTP signing also reuses the EDS payload unchanged.
        JSONObject params = getParamsForEDS();
        return params;
    }

    @Override
    public String getIIN() {
        // The IIN is read from the activity's shared preferences. It is used as declarantUin, for
        // the own-IIN check and for the person lookup.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public boolean isFormValid() {
        // To be valid, the form needs a pay option, a status, an advanced status when the status
        // requires one, a non-empty organization name and the loaded person record.
        if (person != null &&
                mPayOsmsPicker.getText().toString() != null && !"".equals(mPayOsmsPicker.getText().toString()) &&
                mStatusPicker.getText().toString() != null && !"".equals(mStatusPicker.getText().toString()) &&
                validateAdvancedStatus() &&
                !"".equals(organizationEditText.getText().toString())
                ) {
            mContinueButton.setEnabled(true);
        } else {
            mContinueButton.setEnabled(false);

        }
        // The return value is true in every case. The real validation result is shown only through
        // the continue button's enabled state.
        return true;
    }

    private boolean validateAdvancedStatus() {
        boolean isValidAdvancedStatus = true;
        // equals is called on the literals, so a null statusId before any pick simply passes. Any
        // status outside 15, 16 and 19 needs no advanced choice and is treated as valid.
        if (("15".equals(statusId) || "16".equals(statusId) || "19".equals(statusId))) {
            isValidAdvancedStatus &= (!(mAdvancedStatusPicker.getText().toString() == null) && !"".equals(mAdvancedStatusPicker.getText().toString()));
        }
        return isValidAdvancedStatus;
    }

}
