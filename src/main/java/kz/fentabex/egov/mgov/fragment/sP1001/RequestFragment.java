/*
 * Collects an applicant's IIN for the P10_02 service and passes it to a ButtonSignService for
 * signing. The field starts with the IIN stored in shared preferences, and a text watcher keeps
 * the continue button enabled only while the trimmed input is exactly 12 characters. All three
 * getParamsFor methods return one JSON body built from that field, and getIIN reads the same
 * trimmed value.
 */
package kz.fentabex.egov.mgov.fragment.sP1001;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher,
        ButtonSignService.ButtonSignServiceInterface {

    /**
     * Assigned in onCreateView, so getIIN, getRequestParams and the lifecycle hooks all expect the
     * view to exist before they run.
     */
    private EditText mIinEditText;
    private ButtonSignService mContinueButton;

    /**
     * Passing args through setArguments lets the framework restore them when it recreates the
     * fragment.
     */
    public static RequestFragment newInstance(final Bundle args) {
        final RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_service_p10_01_request, container, false);

        mIinEditText = view.findViewById(R.id.iin_edittext);
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));

        mContinueButton = view.findViewById(R.id.continue_button);
        // Hands the button this fragment as its callback together with the P10_01 prefix and the
        // action bar title.
        mContinueButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        // The zero arguments are never read, since onTextChanged takes the text from the field
        // directly.
        onTextChanged(mIinEditText.getText(), 0, 0, 0);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Balances the add in onResume so that repeated resume cycles keep a single watcher
        // instead of stacking duplicates.
        mIinEditText.removeTextChangedListener(this);
    }

    /**
     * The watcher is attached only while resumed. The IIN prefilled in onCreateView is set before
     * this, so onCreateView runs the length check on it once itself.
     */
    @Override
    public void onResume() {
        super.onResume();

        mIinEditText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(final Editable s) {}

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Disabling first means any length other than 12 leaves the button off: " 123456789012 "
        // trims to 12 characters and enables it, while 11 or 13 characters keep it disabled.
        mContinueButton.setEnabled(false);

        String iin = mIinEditText.getText().toString().trim();
        if (!iin.isEmpty() && iin.length() == 12) {
            mContinueButton.setEnabled(true);
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P10_01.get();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BasePaymentActivity) getActivity()).showHeader(true);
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
        // Same trimmed text that getRequestParams sends as declarantUin, so both report one value.
        return mIinEditText.getText().toString().trim();
    }

    /**
     * Shared body for all three signing methods, carrying the trimmed IIN under "declarantUin".
     * If put throws, the object is returned empty.
     */
    private JSONObject getRequestParams() {
        JSONObject object = new JSONObject();

        try {
            object.put("declarantUin", mIinEditText.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
