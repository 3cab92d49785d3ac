/*
 * Shows one payment order passed in as a serialized argument, displaying its order number, amount
 * and creation date, and starts payment when the pay button is pressed. The fragment must be built
 * with newInstance so that onCreate can read the PaymentInfo before onCreateView fills the views
 * from it. Pressing pay sends the amount and order number with the P20_50 service prefix. On
 * success the container is replaced with a gateway fragment built from the returned transaction;
 * on failure the loader is turned off and the error is reported. Requests under that prefix are
 * cancelled when the view is destroyed.
 */
package kz.fentabex.egov.mgov.fragment.s2050;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.PaymentInfo;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfoDetailFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the PaymentInfo and onCreate reads it back,
     * prefixed with the application package name.
     */
    public static final String EXTRA_DETAIL = MGovApplication.PACKAGE_NAME + ".extra.DETAIL";

    private PaymentInfo mPaymentInfo;
    private TextView mDocumentNumberTextView;
    private TextView mAmountTextView;
    private TextView mCreationDateTextView;
    private ButtonWithLoader mPayButton;

    public static PaymentInfoDetailFragment newInstance(PaymentInfo paymentInfo) {
        PaymentInfoDetailFragment fragment = new PaymentInfoDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_DETAIL, paymentInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the PaymentInfo stored by newInstance; a fragment created without arguments fails
        // here because getArguments() returns null.
        mPaymentInfo = (PaymentInfo) getArguments().getSerializable(EXTRA_DETAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_20_50_payment_info_detail, container, false);
        mDocumentNumberTextView = (TextView) view.findViewById(R.id.document_number_textview);
        mDocumentNumberTextView.setText(mPaymentInfo.orderNumber);

        mAmountTextView = (TextView) view.findViewById(R.id.amount_textview);
        // Locale.ENGLISH forces a dot decimal separator with two places, so 1500.5 shows as
        // "1500.50", the same text later sent as the payment amount.
        mAmountTextView.setText(String.format(Locale.ENGLISH, "%.2f", mPaymentInfo.amountPay));

        // orderDate is treated as epoch milliseconds and printed as day-month-year, a pipe, then
        // 24-hour time, using the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy | HH:mm");
        String creationDate = sdf.format(new Date(mPaymentInfo.orderDate));
        mCreationDateTextView = (TextView) view.findViewById(R.id.creation_date_textview);
        mCreationDateTextView.setText(creationDate);

        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader stays on after success because the fragment is replaced; only the
                // error path turns it off.
                mPayButton.toggleLoader(true);
                JSONObject jsonObject = new JSONObject();
                try {
                    // The amount goes out as a string in the same two-decimal format shown on
                    // screen, not as a number.
                    jsonObject.put("amount", String.format(Locale.ENGLISH, "%.2f", mPaymentInfo.amountPay));
                    jsonObject.put("orderNumber", mPaymentInfo.orderNumber);
                } catch (JSONException e) {
                    // If a put fails, the request is still sent with whatever fields were already
                    // added.
                    e.printStackTrace();
                }

                // The prefix passed here is the same value onDestroyView passes to cancelAll.
                ServiceRequestData.pay(getActivity(), ServicePrefixEnum.P20_50.get(), jsonObject, new Response.Listener<Transaction>() {
                    @Override
                    public void onResponse(Transaction transaction) {
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, ServicePrefixEnum.P20_50.get());
                        // Added to the back stack so that Back returns to this detail screen.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPayButton.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling under the P20_50 prefix stops pending callbacks from using getActivity() and
        // mPayButton after the view is gone.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P20_50.get());
    }
}
