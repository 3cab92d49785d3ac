/*
 * Payment request form for a service. The user picks a tax department and, when the service needs
 * one, a KNP code, while the agency name and a fixed cost are fetched from dictionaries. The pay
 * button checks these choices and sends the payment with the loaded cost and the stored IIN. On
 * success the form replaces itself with DefaultServiceGatewayFragment for the returned
 * transaction. Each lookup error cancels the requests tagged with the service prefix and shows a
 * dialog whose close finishes the activity, while a failed payment only unlocks the form again.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.KNPView;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.components.TaxEntityView;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.ServiceProvider;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultServicePayRequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, StateChangeListener {

    private TextView mAgencyEditText;
    private KNPView mKnpComponent;
    private TextView mPriceEditText;
    private String mServicePrefix;
    private boolean mHasKnp;
    private float mDefaultPrice;
    private boolean mPriceLoaded;
    private Transaction mTransaction;
    private TaxEntityView mTaxEntityComponent;

    /**
     * Used by the dictionary and component lookup errors: closing the dialog ends the whole
     * activity, not just this screen.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog customDialog) {
            customDialog.dismiss();
            getActivity().finish();
        }
    };

    private ButtonWithLoader mPayButton;

    public DefaultServicePayRequestFragment() {
        // Required empty public constructor
    }

    public static DefaultServicePayRequestFragment newInstance(Bundle arguments) {
        DefaultServicePayRequestFragment fragment = new DefaultServicePayRequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        // KNP defaults to false when the argument is missing; that hides the KNP row and leaves
        // knpId out of the request.
        mHasKnp = getArguments().getBoolean(ExtrasUtils.EXTRA_HAS_KNP, false);
        mTransaction = (Transaction) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_service_pay_request, container, false);

        mAgencyEditText = (TextView) view.findViewById(R.id.agency_edittext);
        mTaxEntityComponent = (TaxEntityView) view.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
        mTaxEntityComponent.setServicePrefix(mServicePrefix);

        mKnpComponent = (KNPView) view.findViewById(R.id.knp_view);
        mKnpComponent.setOnStateChangeListener(this);
        mKnpComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
        mKnpComponent.setServicePrefix(mServicePrefix);
        mPriceEditText = (TextView) view.findViewById(R.id.price_edittext);
        // Until the cost lookup answers, mDefaultPrice is 0, so the field shows 0.0 until
        // loadStaticCost fills it.
        mPriceEditText.setText(Float.toString(mDefaultPrice));

        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);
        mPayButton.setEnabled(true);

        if (!mHasKnp) {
            view.findViewById(R.id.knp_container).setVisibility(View.GONE);
        }

        // The agency field shows the provider's toString text once the lookup answers.
        DictionaryData.getAgency(getActivity(), mServicePrefix, new Response.Listener<ServiceProvider>() {
            @Override
            public void onResponse(ServiceProvider serviceProvider) {
                mAgencyEditText.setText(serviceProvider.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requested on every start until it answers, since onStop cancels a pending lookup.
        if (!mPriceLoaded) {
            loadStaticCost();
        }
    }

    /**
     * Fetches the fixed price of the service. On success it stores the price as the amount the pay
     * button will send and sets mPriceLoaded, which both onStart and the pay button test.
     */
    private void loadStaticCost() {
        DictionaryData.getStaticCost(getActivity(), mServicePrefix, "dictionary", "data", new Response.Listener<Float>() {
            @Override
            public void onResponse(Float aFloat) {
                mDefaultPrice = aFloat;
                mPriceLoaded = true;
                mPriceEditText.setText(aFloat.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels everything queued under the service prefix, including a pending cost lookup.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change re-checks the form the same way a selection change does.
        validateForm();
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.pay_button:

                // Nothing is sent until the static cost has been loaded.
                if (!mPriceLoaded) {
                    return;
                }

                // A negative tax department id means none is chosen, so the warning shows and
                // nothing is sent; any id of 0 or more passes this check.
                if (mTaxEntityComponent.getSelectedId() < 0) {
                    getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.VISIBLE);
                    return;
                } else {
                    getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.GONE);
                }

                // The KNP check applies only when the service uses KNP, and an id of 0 or below
                // counts as not chosen.
                if (mKnpComponent.getSelectedId() <= 0 && mHasKnp) {
                    getView().findViewById(R.id.knp_warning_text_view).setVisibility(View.VISIBLE);
                    return;
                } else {
                    getView().findViewById(R.id.knp_warning_text_view).setVisibility(View.GONE);
                }

                // Locks the form and shows the loader before sending, so a second tap can't send
                // again; the error path unlocks it.
                enableButtons(false);

                JSONObject requestJson = new JSONObject();
                try {
                    if (mHasKnp) {
                        requestJson.put("knpId", mKnpComponent.getSelectedId());
                    }
                    // Locale.ENGLISH keeps a dot as the decimal separator with two places; for
                    // example, 1500.5 becomes "1500.50".
                    requestJson.put("amount", String.format(Locale.ENGLISH, "%.2f", mDefaultPrice));
                    requestJson.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                    requestJson.put("debtorIin", SharedPreferencesUtils.getIin(getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ServiceRequestData.pay(getActivity(), mServicePrefix, requestJson, new Response.Listener<Transaction>() {
                    @Override
                    public void onResponse(Transaction transaction) {
                        // The gateway screen goes on the back stack, so Back returns to this form.
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, mServicePrefix);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,
                                fragment).addToBackStack(null).commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        enableButtons(true);
                        // Unlike the lookup errors, a payment error leaves the activity open, so
                        // the user can try again.
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
                break;
        }
    }

    /**
     * Passing true unlocks the components and hides the loader; passing false does the opposite.
     */
    public void enableButtons (boolean state){
        mPayButton.toggleLoader(!state);
        mTaxEntityComponent.setEnabled(state);
        mKnpComponent.setEnabled(state);
    }


    @Override
    public void onStateChange() {
        if (mTaxEntityComponent.getSelectedId() >= 0) {
            getView().findViewById(R.id.iin_warning_text_view).setVisibility(View.GONE);
        }
        validateForm();
    }

    /**
     * The button starts disabled and is enabled only when the tax department id is above 0 and,
     * when KNP is used, the KNP id is above 0 too. For example, tax id 3 with KNP id 0 and mHasKnp
     * true leaves it disabled.
     */
    private void validateForm() {
        mPayButton.setEnabled(false);
        if ((mKnpComponent.getSelectedId() <= 0 && mHasKnp) || mTaxEntityComponent.getSelectedId() <= 0) {
            return;
        }
        mPayButton.setEnabled(true);
    }

    @Override
    public String getActionBarTitle() {
        // The title comes from the arguments, so it is null when the caller didn't supply one.
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    @Override
    public String getServicePrefix() {
        return mServicePrefix;
    }
}
