/*
 * Collects the declarant's IIN, an optional child IIN and a region, and turns them into the JSON
 * payload for each signing path. The region list loads asynchronously into a dialog when the view
 * is created; the picker stays disabled until the list arrives, and a load error shows a dialog
 * whose close finishes the activity. Typing a 12-character child IIN sends a registry check
 * against the declarant's IIN, and the answer is kept in mIsChild. isFormValid later reads that
 * flag and the picker text and shows a warning for each missing part. Both text watchers are
 * active only between onResume and onPause.
 */
package kz.fentabex.egov.mgov.fragment.s3061;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.AddressDictionary;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    private EditText mIinEditText;
    private EditText mChildIinEditText;
    private CheckBox mSignForChildCheckBox;
    private MGOVPicker mRegionPicker;
    private TextView mIinChildWarningTextView;
    private TextView mRegionWarningTextView;
    private TextView childIinTextView;

    /**
     * Stays empty until a region is picked, and it is sent as "region" unchanged, so a payload
     * built before a choice carries the empty value.
     */
    private String mRegionId = "";
    /**
     * True only while the registry has confirmed the child IIN now in the field.
     */
    private boolean mIsChild;

    private ButtonSignService mContinueButton;
    private CustomDialog mRegionDialog;

    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Created before the view is inflated so the picker can bind to it and fillRegionDialog
        // can fill it.
        mRegionDialog = new CustomDialog(getActivity(), 2);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_service_3_061_request, container, false);

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

        mChildIinEditText = (EditText) view.findViewById(R.id.child_iin_edittext);
        childIinTextView = (TextView) view.findViewById(R.id.child_iin_textview);

        mSignForChildCheckBox = (CheckBox) view.findViewById(R.id.sign_for_child);
        mSignForChildCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    childIinTextView.setVisibility(View.VISIBLE);
                    mChildIinEditText.setVisibility(View.VISIBLE);
                } else {
                    childIinTextView.setVisibility(View.GONE);
                    mChildIinEditText.setVisibility(View.GONE);
                    // While the watcher is attached, clearing the text runs mCheckChildWatcher,
                    // which hides the warning and resets mIsChild, so an earlier confirmation does
                    // not outlive unchecking.
                    mChildIinEditText.setText("");
                }
            }
        });

        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_picker);
        mRegionPicker.bindDialog(mRegionDialog);
        // Kept disabled until the address list arrives; onResponse enables it.
        mRegionPicker.setEnabled(false);

        mIinChildWarningTextView = (TextView) view.findViewById(R.id.iin_child_warning_text_view);
        mRegionWarningTextView = (TextView) view.findViewById(R.id.region_warning_text_view);

        mContinueButton = (ButtonSignService) view.findViewById(R.id.get_certificate_button);
        // Passes this fragment twice: as the payload source and as the form validator whose
        // isFormValid the button can consult.
        mContinueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());

        // The address request starts during view creation, so the list can arrive while the
        // fragment is still starting.
        fillRegionDialog();

        return view;
    }

    private void fillRegionDialog() {
        DictionaryData.getAddresses(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<AddressDictionary>>() {
            @Override
            public void onResponse(final ArrayList<AddressDictionary> addresses) {
                mRegionDialog.toggleDataLoading(false);
                mRegionPicker.setEnabled(true);
                mRegionDialog.setItems(addresses.toArray(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mRegionDialog.dismiss();
                        // The dictionary's long id is stored as text, for example 17 becomes "17".
                        mRegionId = Long.toString(addresses.get(position).getId());
                        // Setting the text fires mRegionTextWatcher, which shows the warning.
                        // Hiding it on the next line must come after this call, or the warning
                        // would stay visible after a valid choice.
                        mRegionPicker.setText(addresses.get(position).toString());
                        mRegionWarningTextView.setVisibility(View.GONE);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The handler gets errorDialogCloseListener, so closing the error dialog also
                // finishes the activity.
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
    }

    /**
     * Dismisses the dialog and then finishes the hosting activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mChildIinEditText.addTextChangedListener(mCheckChildWatcher);
        // Each watcher is added here and removed in onPause, so one resume and pause cycle leaves
        // no duplicate watchers.
        mRegionPicker.addTextChangedListener(mRegionTextWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRegionPicker.removeTextChangedListener(mRegionTextWatcher);
        mChildIinEditText.removeTextChangedListener(mCheckChildWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BasePaymentActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    private TextWatcher mCheckChildWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            mIinChildWarningTextView.setVisibility(View.GONE);
            // Any edit clears the confirmation first, so a changed child IIN counts as unconfirmed
            // until a new check answers true.
            mIsChild = false;

            // Only a full 12-digit IIN is checked against the declarant
            if (s.toString().length() != 12) {
                return;
            }

            // The progress dialog blocks the screen until either listener dismisses it.
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
            // Sends the child IIN just typed and the declarant field's untrimmed text.
            UserData.checkChild(getActivity(), getServicePrefix(), s.toString(), mIinEditText.getText().toString(), new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean isChild) {

                    dialog.dismiss();
                    mIsChild = isChild;

                    if (isChild) {
                        mIinChildWarningTextView.setVisibility(View.GONE);
                    } else {

                        // A negative answer only shows this dialog. The inline warning stays
                        // hidden until isFormValid finds mIsChild false.
                        CustomDialog errorDialog = new CustomDialog(getActivity(), 2);
                        errorDialog.setTitle(R.string.error);
                        errorDialog.setMessage(R.string.not_child);
                        errorDialog.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the progress dialog closes; mIsChild keeps the false
                    // set at the start of afterTextChanged, so validation fails until the IIN is
                    // checked again.
                    dialog.dismiss();
                }
            });

        }
    };

    private TextWatcher mRegionTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change to the picker's text shows the warning; onItemClick hides it right
            // after a selection.
            mRegionWarningTextView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P3_061.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject params = new JSONObject();
        try {
            // The three payload methods build identical objects, so a change to the payload layout
            // has to be made in all three.
            params.put("declarantUin", mIinEditText.getText().toString().trim());
            params.put("region", mRegionId);
            // For example, with the box checked the payload is declarantUin, region, the child's
            // trimmed iin and relationship CHILD; unchecked it is relationship SELF.
            if(mSignForChildCheckBox.isChecked()){
                params.put("iin", mChildIinEditText.getText().toString().trim());
                params.put("relationship", "CHILD");
            } else {
                // In org.json, putting a null value removes the key, so the SELF payload has no
                // "iin" entry at all.
                params.put("iin",null);
                params.put("relationship", "SELF");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null instead of a partial object when the JSON cannot be built.
            params = null;
        }
        return params;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject params = new JSONObject();
        try {
            params.put("declarantUin", mIinEditText.getText().toString().trim());
            params.put("region", mRegionId);
            if(mSignForChildCheckBox.isChecked()){
                params.put("iin", mChildIinEditText.getText().toString().trim());
                params.put("relationship", "CHILD");
            } else {
                params.put("iin",null);
                params.put("relationship", "SELF");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override
    public JSONObject getParamsForOTP() {
        JSONObject params = new JSONObject();
        try {
            params.put("declarantUin", mIinEditText.getText().toString().trim());
            params.put("region", mRegionId);
            if(mSignForChildCheckBox.isChecked()){
                params.put("iin", mChildIinEditText.getText().toString().trim());
                params.put("relationship", "CHILD");
            } else {
                params.put("iin",null);
                params.put("relationship", "SELF");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    @Override
    public String getIIN() {
        // Returns the trimmed declarant IIN, the same value sent as declarantUin.
        return mIinEditText.getText().toString().trim();
    }

    @Override
    public boolean isFormValid() {
        // A failed check clears the flag but does not return early, so a missing child
        // confirmation and a missing region can both show their warnings at once.
        boolean isValid = true;

        if(mSignForChildCheckBox.isChecked()){
            // The child IIN is required only while the checkbox is set, and the registry must have
            // confirmed it as the declarant's child.
            if(mChildIinEditText.getText().toString().isEmpty() || !mIsChild) {
                isValid = false;
                mIinChildWarningTextView.setVisibility(View.VISIBLE);
            }
        }
        // The region is checked by the picker's text rather than mRegionId; both are set together
        // in onItemClick.
        if(mRegionPicker.getText().toString().isEmpty()){
            isValid = false;
            mRegionWarningTextView.setVisibility(View.VISIBLE);
        }

        return isValid;
    }

}
