/*
 * Shows the outcome of a tax-debt lookup: the request number, one summary card per tax authority,
 * and per-entry payment cards that replace the summaries in the same container. newInstance stores
 * the lookup response, the service prefix and both IINs in the arguments bundle, and onCreateView
 * reads them back to build the first screen. SetUpInformationLayout and SetUpPaymentLayout each
 * clear and refill the one shared container, and each installs click handlers that call the other,
 * so the user moves back and forth between the two views. Tapping a payable amount makes
 * ProccedToPayment post a JSON body through an async transaction kept in mTransaction, which
 * onStop cancels while it is running. A vote-status query decides whether the assessment button is
 * shown.
 */
package kz.fentabex.egov.mgov.fragment.s127;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.TaxPayerInfoDictionary;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.PaymentUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for results screen
 */


public class ResultFragment extends BaseFragment {
    /**
     * These tags are passed as payType. They choose which amount ProccedToPayment writes into
     * "arrear", and they are sent unchanged as "payType". The switch there matches these exact
     * constants.
     */
    public static final String FINE_TAG = "FINE";
    public static final String POENA_TAG = "POENA";
    public static final String TAX_TAG = "TAX";

    /**
     * Service id used for the catalog name lookup, as the Volley cancel tag in onDestroy, and as
     * the id handed to the assessment and gateway fragments.
     */
    private String _servicePrefix;
    /**
     * Holds the cards. Both layout builders remove every child before adding their own, so only
     * one view is ever present.
     */
    private LinearLayout _linearLayout_firstView;
    private View rootView;
    /**
     * Last started payment task. It is kept so a second tap is refused while the task runs, and so
     * onStop can cancel it.
     */
    private PaymentUtils.TransactionRetrieve_ForPaymentSendUrl mTransaction;
    private TaxPayerInfoDictionary _response;
    /**
     * The declarant and the payer IINs are stored separately and sent as two distinct fields,
     * "declarantUin" and "payerIIN".
     */
    private String _declarantIIN;
    private String _payerIIN;
    private Button mAssessmentButton;

    /**
     * Writes four extras into the caller's bundle object itself and attaches that same bundle as
     * the arguments, so any extras the caller already placed in it travel along.
     */
    public static ResultFragment newInstance(Bundle bundle, String actualDeclarantIIN, String payerIIN,
                                             TaxPayerInfoDictionary response, String servicePrefix) {
        Constants.logMessage("result p127");
        ResultFragment fragment = new ResultFragment();
        bundle.putSerializable(ExtrasUtils.EXTRA_TAX_PAYER_INFO, response);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX,servicePrefix);
        bundle.putString(ExtrasUtils.EXTRA_USER_IIN, actualDeclarantIIN);
        bundle.putString(ExtrasUtils.EXTRA_IIN, payerIIN);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_1_27_response, container, false);

        // Expects the arguments set by newInstance; a fragment created any other way has no such
        // bundle.
        _servicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        _declarantIIN = getArguments().getString(ExtrasUtils.EXTRA_USER_IIN);
        _payerIIN = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        _response = (TaxPayerInfoDictionary)getArguments().getSerializable(ExtrasUtils.EXTRA_TAX_PAYER_INFO);

        // When the response is null, the request number keeps its layout text, no vote status is
        // requested and neither switcher child is selected.
        if(_response != null)
            ((TextView) rootView.findViewById(R.id.request_number_textview)).setText(_response.requestNumber);

        _linearLayout_firstView = (LinearLayout) rootView.findViewById(R.id.linearLayout_forPaymentInfo);

        mAssessmentButton = (Button) rootView.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_ID, _servicePrefix);
                bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, _response.requestNumber);
                AssessmentFragment fragment = AssessmentFragment.newInstance(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        });
        // getLikeStatus reads _response.requestNumber, so it is only started when a response
        // exists.
        if(_response != null){
            getLikeStatus();
        }

        // Restarts the hosting activity with the intent it was launched with. This drops this
        // result screen so a new request can be entered.
        rootView.findViewById(R.id.new_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);

            }
        });

        // Child 0 of the outer switcher holds the authority list and child 1 is shown for an empty
        // result. For example, a business-data size of 0 shows child 1 and builds no cards.
        if(_response != null) {
            if(_response.GetBusinessDataSize() > 0){
                ((ViewSwitcher) rootView.findViewById(R.id.viewSwitcherType)).setDisplayedChild(0);
                SetUpInformationLayout(_response.GetBusinessDataSize());
            } else {
                ((ViewSwitcher) rootView.findViewById(R.id.viewSwitcherType)).setDisplayedChild(1);
            }
        }

        return rootView;
    }

    @Override
    public String getActionBarTitle() {
        return getServiceName();
    }

    /**
     * Falls back to an empty title when the service prefix is not in the catalog.
     */
    private String getServiceName() {
        CatalogService catalogService = ServiceListManager.getInstance(getActivity()).getServiceById(_servicePrefix);
        if (catalogService != null) {
            return catalogService.getName().toString();
        }
        return "";
    }

    /**
     * This part creates a layout with tax information
     * @param buz_datas_size number of tax authorities to show
     */
    private void SetUpInformationLayout(final int buz_datas_size)
    {
        LinearLayout linearLayout_infoView;
        // Clearing first keeps cards from the payment view from piling up under the new list. The
        // scroll to the top makes the rebuilt list start from its beginning.
        if(_linearLayout_firstView.getChildCount() > 0)  _linearLayout_firstView.removeAllViews();
        ((ScrollView)rootView.findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_UP);
        // Builds one card per authority index. With a size of 3, cards for indices 0, 1 and 2 are
        // added in that order.
        for(int i = 0; i < buz_datas_size;i++) {
            linearLayout_infoView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tax_authority_information_layout, null);

            if(_response != null) {
                ((TextView) linearLayout_infoView.findViewById(R.id.tax_authority_desc)).setText(_response.getNameTaxAuth(i));
                ((TextView) linearLayout_infoView.findViewById(R.id.when_view)).setText(_response.getCharCode(i));
                ((TextView) linearLayout_infoView.findViewById(R.id.total_debts)).setText(_response.getTotal(i));
            }

            ((ViewSwitcher) linearLayout_infoView.findViewById(R.id.viewSwitcherType)).setDisplayedChild(0);

            ((TextView) linearLayout_infoView.findViewById(R.id.information_text_view_button)).setTypeface(null, Typeface.BOLD);
            ((TextView) linearLayout_infoView.findViewById(R.id.textpayer_text_view_button)).setTypeface(null, Typeface.NORMAL);

            // The loop variable is copied into a final local so the click listener keeps this
            // card's index rather than the loop's changing value.
            final int i2 = i;
            linearLayout_infoView.findViewById(R.id.payment_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_response != null){
                        // Replaces every authority card with one card for each payment entry of
                        // the tapped authority, using its sub-array size as the count.
                        SetUpPaymentLayout(i2, _response.getSubarraySize(i2));
                    }
                }
            });
            _linearLayout_firstView.addView(linearLayout_infoView);
        }
    }
    /**
     * This part creates a layout with payment information
     * @param org_index index of the tax authority
     * @param subamount number of payment entries of that tax authority
     */
    private void SetUpPaymentLayout(final int org_index, final int subamount)
    {
        LinearLayout linearLayout_infoView;
        if(_linearLayout_firstView.getChildCount() > 0)  _linearLayout_firstView.removeAllViews();
        ((ScrollView)rootView.findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_UP);
        // Builds one card per payment entry of authority org_index. A subamount of 0 leaves the
        // container empty.
        for (int i = 0; i < subamount; i++) {
            linearLayout_infoView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tax_authority_information_layout, null);
            // Only the first entry card keeps the information_payment_view block. With three
            // entries, that block appears once, at the top of the list.
            if(i != 0) linearLayout_infoView.findViewById(R.id.information_payment_view).setVisibility(View.GONE);
            ((ViewSwitcher)linearLayout_infoView.findViewById(R.id.viewSwitcherType)).setDisplayedChild(1);
            ((TextView) linearLayout_infoView.findViewById(R.id.bcc_name)).setTypeface(null, Typeface.BOLD);
            if(_response != null) {
                ((TextView) linearLayout_infoView.findViewById(R.id.bcc_name)).setText(_response.getBccName(org_index, i));
                ((TextView) linearLayout_infoView.findViewById(R.id.taxes1_text_view)).setText(_response.getTax(org_index, i));
                ((TextView) linearLayout_infoView.findViewById(R.id.taxes2_text_view)).setText(_response.getPoena(org_index, i));
                ((TextView) linearLayout_infoView.findViewById(R.id.taxes3_text_view)).setText(_response.getFine(org_index, i));

                // Captured so each amount's click handler pays for this entry, not for the last
                // value of the loop.
                final int i2 = i;
                // инфорация по зеленоватым textviews и кнопкам нажатых
                // Open this ones
                if (_response.hasTax(org_index, i)) {
                    linearLayout_infoView.findViewById(R.id.pay_taxes1_text_view).setEnabled(true);
                    ((TextView) linearLayout_infoView.findViewById(R.id.pay_taxes1_text_view)).setTextColor(getResources().getColor(R.color.text_color_green));
                    linearLayout_infoView.findViewById(R.id.pay_taxes1_text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProccedToPayment(TAX_TAG, org_index, i2);
                        }
                    });
                } else {
                    // Close these
                    linearLayout_infoView.findViewById(R.id.pay_taxes1_text_view).setEnabled(false);
                    ((TextView) linearLayout_infoView.findViewById(R.id.pay_taxes1_text_view)).setTextColor(getResources().getColor(R.color.text_color_dark_gray));
                }

                if (_response.hasPoena(org_index, i)) {
                    linearLayout_infoView.findViewById(R.id.pay_taxes2_text_view).setEnabled(true);
                    ((TextView) linearLayout_infoView.findViewById(R.id.pay_taxes2_text_view)).setTextColor(getResources().getColor(R.color.text_color_green));
                    linearLayout_infoView.findViewById(R.id.pay_taxes2_text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProccedToPayment(POENA_TAG, org_index, i2);
                        }
                    });
                } else {
                    // Close these
                    linearLayout_infoView.findViewById(R.id.pay_taxes2_text_view).setEnabled(false);
                    ((TextView) linearLayout_infoView.findViewById(R.id.pay_taxes2_text_view)).setTextColor(getResources().getColor(R.color.text_color_dark_gray));
                }

                if (_response.hasFine(org_index, i)) {
                    linearLayout_infoView.findViewById(R.id.pay_taxes3_text_view).setEnabled(true);
                    ((TextView) linearLayout_infoView.findViewById(R.id.pay_taxes3_text_view)).setTextColor(getResources().getColor(R.color.text_color_green));
                    linearLayout_infoView.findViewById(R.id.pay_taxes3_text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProccedToPayment(FINE_TAG, org_index, i2);
                        }
                    });
                } else {
                    // Close these
                    linearLayout_infoView.findViewById(R.id.pay_taxes3_text_view).setEnabled(false);
                    ((TextView) linearLayout_infoView.findViewById(R.id.pay_taxes3_text_view)).setTextColor(getResources().getColor(R.color.text_color_dark_gray));
                }
            }
            ((TextView) linearLayout_infoView.findViewById(R.id.information_text_view_button)).setTypeface(null, Typeface.NORMAL);
            ((TextView) linearLayout_infoView.findViewById(R.id.textpayer_text_view_button)).setTypeface(null, Typeface.BOLD);

            // Goes back to the full authority list, rebuilt from the response's current
            // business-data size.
            linearLayout_infoView.findViewById(R.id.information_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_response != null)
                        SetUpInformationLayout(_response.GetBusinessDataSize());
                }
            });
            _linearLayout_firstView.addView(linearLayout_infoView);
        }
    }



    /**
     * Gets its result by building a JSON body and starting an async transaction whose listener
     * drives navigation or error dialogs. A tap while the previous task is still running only
     * shows a toast and returns. Otherwise a waiting toast is shown before the request starts.
     */
    private void ProccedToPayment(String payType, int org_index, int sub_index){
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(getActivity(), getString(R.string.title_already_running), Toast.LENGTH_LONG).show();
            return;
        } else {
            Toast.makeText(getActivity(), getString(R.string.title_wait_transaction), Toast.LENGTH_LONG).show();
        }

        // If the response is null, only the two IINs are sent. "charCode" comes from the authority
        // level, while "bcc" and the chosen amount come from the entry at sub_index.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("declarantUin", _declarantIIN);
            jsonData.put("payerIIN",_payerIIN);
            if(_response != null) {
                switch (payType) {
                    // A payType matching none of the three tags adds no "arrear" field but still
                    // sends the other fields.
                    case TAX_TAG:
                        jsonData.put("arrear", _response.getTax(org_index, sub_index));
                        break;
                    case POENA_TAG:
                        jsonData.put("arrear", _response.getPoena(org_index, sub_index));
                        break;
                    case FINE_TAG:
                        jsonData.put("arrear", _response.getFine(org_index, sub_index));
                        break;
                }

                jsonData.put("charCode", _response.getCharCode(org_index));
                jsonData.put("bcc", _response.getBcc(org_index, sub_index));
                jsonData.put("payType", payType);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned task replaces mTransaction, so the running check above always refers to the
        // most recent payment attempt.
        mTransaction = PaymentUtils.getTransactionUrl_ForPaymentSendUrl(getActivity(), _servicePrefix, jsonData, new PaymentUtils.TransactionResponseListener() {
            @Override
            public void onResponseReceived(Transaction transaction) {
                // Success opens the gateway screen for the returned transaction. It is added to
                // the back stack, so Back returns to this result screen.
                DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, _servicePrefix);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            }

            @Override
            public void onError(int errorCode, String message) {
                // 0 - no Internet connection
                if (errorCode == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                } else if (errorCode == Constants.UNAUTHORIZED) {
                    GlobalUtils.forbiddenError(getActivity());
                    return;
                } else if (errorCode == 400) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                } else if (errorCode == 2000 || errorCode == 1000) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                } else {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                }
            }
        });
    }

    /**
     * Asks for the vote status of this request, using the IIN saved in shared preferences rather
     * than the declarant IIN. AVAILABLE shows the assessment button and any other non-null status
     * hides it. A null status leaves its visibility as it was, and a network error hides it.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(), _servicePrefix, _response.requestNumber, SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VoteStatus>() {
            @Override
            public void onResponse(VoteStatus response) {
                if (response != null) {
                    if (response == VoteStatus.AVAILABLE) {
                        mAssessmentButton.setVisibility(View.VISIBLE);
                    } else {
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mAssessmentButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every Volley request tagged with this service prefix, so their responses do not
        // reach this fragment after it is destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(_servicePrefix);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A task that is still running is cancelled with interruption allowed. Pending or finished
        // tasks are left as they are.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
        }
    }
}
