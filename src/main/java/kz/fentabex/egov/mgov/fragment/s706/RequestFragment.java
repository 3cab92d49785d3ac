/*
 * Builds the request form for the P7_06 service. The stored IIN is shown read-only and passed to
 * ButtonSignService, which calls back into getParamsForEDS, getParamsForMSign, getParamsForOTP and
 * getIIN to sign the request. Every method besides newInstance depends on onCreateView having set
 * mIinEditText and mContinueButton. The watcher is attached in onResume and detached in onPause,
 * so it gates the button only while resumed.
 */
package kz.fentabex.egov.mgov.fragment.s706;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment для создания формы для подачи запроса услуги
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, ButtonSignService.ButtonSignServiceInterface {

    /**
     * EditText показывающий введённый ИИН
     */
    private EditText mIinEditText;
    /**
     * Кнопка при нажатии на которую начинается создание запроса на сервер
     */
    private ButtonSignService mContinueButton;

    /**
     * Статичный метод формирования объкта Fragment с установленными параметрами
     *
     * @return новый экземпляр фрагмента
     */
    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        // Passing the Bundle through setArguments lets the framework restore it when it rebuilds
        // the fragment.
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Создание экрна и определение полей
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View экрана
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p7_0x, container, false);
        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        // The IIN is taken from shared preferences and the field is disabled, so it cannot be
        // edited. This happens before onResume adds the watcher, so it does not run onTextChanged.
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mIinEditText.setEnabled(false);
        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        // Hands the button this fragment as the parameter source, plus the service prefix and the
        // action bar title.
        mContinueButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, this stops the listener from being attached more than
        // once.
        mIinEditText.removeTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIinEditText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Starts disabled and is re-enabled only if the trimmed text has exactly 12 characters. A
        // 12-digit string enables it; any other length, including empty, leaves it disabled.
        mContinueButton.setEnabled(false);
        String iin = mIinEditText.getText().toString().trim();
        if (!iin.isEmpty() && iin.length() == 12) {
            mContinueButton.setEnabled(true);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        //Do nothing
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P7_06.get();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        return mIinEditText.getText().toString();
    }

    private JSONObject getRequestParams() {
        JSONObject params = new JSONObject();
        try {
            // Both keys hold the identical untrimmed text. A failing put is only logged, and the
            // partly filled object is still returned.
            params.put("declarantUin", mIinEditText.getText().toString());
            params.put("iin", mIinEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
