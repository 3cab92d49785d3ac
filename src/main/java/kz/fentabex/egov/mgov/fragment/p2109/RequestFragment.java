/*
 * Collects a payment request (debtor IIN or BIN, amount, KNP code, KBK entry and tax department),
 * asks PaymentUtils for a transaction, and opens the payment gateway screen with the result.
 * onCreateView wires the views: edits to the identifier field start a person or organization
 * lookup whose name fills the description line. Showing the KNP dialog loads a flat dictionary.
 * Showing the KBK dialog loads a tree one level at a time. The selections are kept in mKnpCode and
 * kbk, which onClick reads together with the amount and identifier when it builds the JSON
 * parameters after the amount passes the range check.
 */
package kz.fentabex.egov.mgov.fragment.p2109;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.GetPerson;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.components.StateChangeListener;
import kz.fentabex.egov.mgov.components.TaxEntityView;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.MarriageRegistrationData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.DistrictDictionary;
import kz.fentabex.egov.mgov.model.DistrictItem;
import kz.fentabex.egov.mgov.model.Kbk;
import kz.fentabex.egov.mgov.model.Organization;
import kz.fentabex.egov.mgov.model.PersonShort;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the pay button's click listener and as the tax entity component's state listener; the
 * signing and person-lookup callbacks further down return null or do nothing.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
        ButtonSignService.ButtonSignServiceInterface, GetPerson.GetPersonInterface,
        StateChangeListener {

    private EditText description;
    private EditText iinEditText;
    private EditText priceEditText;
    /**
     * The bounds are inclusive: 5.0 and 999999999.00 pass, 4.99 fails. Both values are also
     * formatted into the out-of-range error message.
     */
    private static final double MINIMUM_PRICE = 5.0;
    private static final double MAXIMUM_PRICE = 999999999.00;
    private MGOVPicker mKnpPicker;
    private CustomDialog mKnpCustomDialog;
    /**
     * Starts empty, so if no KNP entry is ever picked, "knpId" is sent as an empty string.
     */
    private String mKnpCode = "";
    private CustomDialog mKbkCustomDialog;
    private MGOVPicker mKbkPicker;
    private TaxEntityView mTaxEntityComponent;
    private ButtonWithLoader payButton;
    /**
     * Holds the most recently tapped KBK entry at whatever level of the drill-down it was on.
     * While it is null, onClick sends empty strings for kbkid and kbkName.
     */
    private Kbk kbk;
    /**
     * Reassigned with the handle from getTransactionUrl on every tap that passes the amount check.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    /**
     * Passes the bundle through setArguments, so the arguments are kept when the fragment is
     * recreated.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_service_21_09_request, container, false);
        mKnpCustomDialog = new CustomDialog(getActivity(), 2);
        mKbkCustomDialog = new CustomDialog(getActivity(), 2);

        iinEditText = (EditText) rootView.findViewById(R.id.iin_edittext);
        priceEditText = (EditText) rootView.findViewById(R.id.price_edittext);
        description = (EditText) rootView.findViewById(R.id.description);
        mKnpPicker = (MGOVPicker) rootView.findViewById(R.id.knp_picker);
        mKbkPicker = (MGOVPicker) rootView.findViewById(R.id.kbk_picker);
        mTaxEntityComponent = (TaxEntityView) rootView.findViewById(R.id.tax_entity_component);
        mTaxEntityComponent.setOnStateChangeListener(this);
        // When the tax entity component reports a request error, every pending request in the
        // shared Volley queue tagged with this service's prefix is cancelled.
        mTaxEntityComponent.setOnResponseErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
            }
        });
        // The stored IIN is set before the TextWatcher is added, so the watcher does not fire for
        // it. The lookup for the prefilled value is therefore started explicitly on the next line.
        iinEditText.setText(getIin());

        findPersonAndOrganization();

        iinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke, but findPersonAndOrganization only sends a request once
                // the text is exactly 12 characters long.
                findPersonAndOrganization();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mKnpPicker.bindDialog(mKnpCustomDialog);
        // The KNP list is fetched again each time the dialog opens; nothing is cached between
        // openings.
        mKnpCustomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getKnpList();
            }
        });
        mKbkPicker.bindDialog(mKbkCustomDialog);
        mKbkCustomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Each opening restarts the KBK tree at the root, using an empty parent id. The
                // previous kbk selection stays in place until a new entry is tapped.
                getKbkList("");
            }
        });

        payButton = (ButtonWithLoader) rootView.findViewById(R.id.pay_button);
        payButton.setText(R.string.checkout);
        payButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P21_09.get();
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden for any clicked view, before the id is checked.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (view.getId() == R.id.pay_button) {
            // an empty or malformed amount counts as out of range
            double price;
            try {
                // trim lets " 100 " parse as 100. parseDouble also accepts forms such as "1e3",
                // which parses as 1000.
                price = Double.parseDouble(priceEditText.getText().toString().trim());
            } catch (NumberFormatException e) {
                price = Double.NaN;
            }
            // The explicit NaN check is needed because every comparison with NaN is false, so NaN
            // would otherwise pass both bound checks. For example, an empty field throws
            // NumberFormatException, becomes NaN, and shows the error dialog.
            if (Double.isNaN(price) || price < MINIMUM_PRICE ||
                    price > MAXIMUM_PRICE) {
                GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string
                        .bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
            } else {
                JSONObject params = new JSONObject();
                try {
                    params.put("knpId", mKnpCode);
                    // The amount is sent as the raw field text, untrimmed, not as the parsed
                    // double that was range-checked.
                    params.put("amount", priceEditText.getText().toString());
                    params.put("taxDepartmentId", mTaxEntityComponent.getSelectedId());
                    params.put("debtorIin", iinEditText.getText().toString());
                    params.put("kbkid", kbk == null ? "" : kbk.code);
                    params.put("kbkName", kbk == null ? "" : kbk.getName(getActivity()));
                    // The loader is switched on only after every field has been put into params
                    // without an exception.
                    payButton.toggleLoader(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request is asynchronous. On success the container is replaced by the gateway
                // fragment and the change is added to the back stack, so Back returns to this
                // form.
                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), params,
                        new PaymentUtils.TransactionResponseListener() {
                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        DefaultServiceGatewayFragment defaultServiceGatewayFragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, defaultServiceGatewayFragment).addToBackStack(null).commit();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Error codes are mapped to messages: 0 means no network,
                        // Constants.UNAUTHORIZED goes to the forbidden handler, and 400 shows the
                        // vin_error text. Codes 2000 and 1000 both show the timeout message, and
                        // any other code shows the generic technical error.
                        if (code == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                        } else if (code == Constants.UNAUTHORIZED) {
                            GlobalUtils.forbiddenError(getActivity());
                        } else if (code == 400) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.vin_error), getActivity());
                        } else if (code == 2000 || code == 1000) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                        } else {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error), getActivity());
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the IIN stored in shared preferences. It is used only to prefill the debtor field.
     */
    private String getIin() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    private void findPersonAndOrganization() {
        // a 12-digit number is either a personal IIN or an organization BIN
        if (iinEditText.getText().toString().length() == 12) {
            // A 12-character value that fails isIin is treated as an organization BIN. Any other
            // length, such as 11 or 13, just hides the description and sends no request.
            if (GlobalUtils.isIin(iinEditText.getText().toString()))
                getPerson();
            else
                findOrganization();
        } else {
            description.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the organization by the field text and shows either its full name in the
     * description or the server's status message in a dialog.
     */
    private void findOrganization() {
        UserData.getOrganization(getActivity(), getServicePrefix(), iinEditText.getText().toString(),
                new Response.Listener<Organization>() {
            @Override
            public void onResponse(Organization organization) {
                // The field is re-enabled on both the success path and the error path.
                iinEditText.setEnabled(true);
                // A successful response whose bin is null counts as "not found". Its status
                // description is shown in a message dialog and the description line is hidden.
                if (organization.bin == null) {
                    description.setVisibility(View.GONE);
                    CustomDialog dialog = new CustomDialog(getActivity(), 2);
                    dialog.setTitle("Сообщение");
                    dialog.setMessage(organization.status.description.toString());
                    dialog.show();
                } else {
                    description.setVisibility(View.VISIBLE);
                    description.setText(organization.getFullName());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                iinEditText.setEnabled(true);
                // Only an HTTP 404 gets the not-found message. A missing networkResponse, for
                // example when there is no connection, falls through to the technical-error
                // dialog.
                if (error.networkResponse != null && error.networkResponse.statusCode ==
                        404) {
                    GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404),
                            getActivity());
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.service_tecnical_error),
                            getActivity());
                }
            }
        });
    }

    private void getPerson() {
        UserData.getPersons(getContext(), getServicePrefix(), iinEditText.getText().toString(), new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort ps) {
                iinEditText.setEnabled(true);
                // A null person in a successful response is treated the same as not found.
                if (ps != null) {
                    description.setVisibility(View.VISIBLE);
                    // Null name parts are skipped, and each part that is present gets a trailing
                    // space. For example, lastName "A", firstName "B" and a null middleName give
                    // "A B ".
                    String fullname = (ps.name.lastName == null ? "" : ps.name.lastName + " ") + (ps.name.firstName == null ? "" : ps.name.firstName + " ") + (ps.name.middleName == null ? "" : ps.name.middleName + " ");
                    description.setText(fullname);
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                iinEditText.setEnabled(true);
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.service_tecnical_error), getActivity());
                }
            }
        });
    }

    /**
     * All three signing parameter builders return null; this form sends its request from onClick
     * instead.
     */
    @Override
    public JSONObject getParamsForEDS() {
        return null;
    }

    @Override
    public JSONObject getParamsForMSign() {
        return null;
    }

    @Override
    public JSONObject getParamsForOTP() {
        return null;
    }

    @Override
    public String getIIN() {
        return null;
    }

    /**
     * This fragment was registered with the tax entity component in onCreateView, but it takes no
     * action when the state changes.
     */
    @Override
    public void onStateChange() {

    }

    @Override
    public void onUpdateIIn() {

    }

    private void getKnpList() {
        // Shows a loading state and disables the picker while the request is in flight. Both the
        // success callback and the error callback restore them.
        mKnpCustomDialog.toggleDataLoading(true);
        mKnpPicker.setEnabled(false);
        // The KNP values are fetched through the region-list call, with the LINEAR mode, the
        // DICTIONARY_KNP type and an empty parent id.
        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(),
                MarriageRegistrationData.LINEAR,
                MarriageRegistrationData.AREATYPES.DICTIONARY_KNP,
                "",
                new Response.Listener<DistrictDictionary>() {
                    @Override
                    public void onResponse(DistrictDictionary response) {
                        mKnpCustomDialog.toggleDataLoading(false);
                        mKnpPicker.setEnabled(true);
                        // A null or empty list is reported as a server fault. The loader is turned
                        // off, but the dialog stays open with no items.
                        if (response == null || response.items.length == 0) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                        } else {
                            mKnpCustomDialog.setItems(
                                    new ArrayList<>(Arrays.asList(response.items)),
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            mKnpCustomDialog.dismiss();
                                            // The selected item's id becomes the knpId that
                                            // onClick sends, and its text label is shown on the
                                            // picker.
                                            mKnpCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                                            mKnpPicker.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());

                                        }
                                    });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mKnpCustomDialog.toggleDataLoading(false);
                        // Unlike the empty-list case, a failed request also closes the dialog.
                        mKnpCustomDialog.dismiss();
                        mKnpPicker.setEnabled(true);
                        GlobalUtils.showErrorDialog(getString(R.string.service_tecnical_error), getActivity());
                    }
                });
    }

    // selecting an entry loads its child KBK entries; an empty level ends the selection
    private void getKbkList(String param) {
        // Fetches one level of the KBK tree, where param is the parent id (empty for the root).
        // Tapping an entry stores it in kbk and requests its children. When a level comes back
        // empty, the last tapped entry's name goes onto the picker and the dialog closes. For
        // example: root, then tap A (kbk = A), children [A1], tap A1 (kbk = A1), empty level, and
        // the picker shows A1.
        DictionaryData.getKbk(getActivity(), ServicePrefixEnum.P21_09.get(),
                "P2109_TAXPAYMENTINFO_FL",
                param,
                new Response.Listener<Kbk[]>() {
                    @Override
                    public void onResponse(Kbk[] response) {
                        // If the root level itself comes back empty, any kbk left over from an
                        // earlier selection is written back onto the picker.
                        if (response == null || response.length == 0) {
                            mKbkCustomDialog.toggleDataLoading(false);
                            if (kbk != null) {
                                mKbkPicker.setText(kbk.getName(getActivity()));
                            }
                            mKbkCustomDialog.dismiss();
                            return;
                        }
                        // Each level replaces the items in the same dialog, so the dialog stays
                        // open while the user drills down.
                        mKbkCustomDialog.setItems(response, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                kbk = (Kbk) parent.getAdapter().getItem(position);
                                getKbkList(kbk.id);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are passed to handleHttpError. The dialog is left open at its
                        // current level.
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

}
