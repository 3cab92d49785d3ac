/*
 * A form view that finds an already made payment and attaches it to a service request.
 * fillComponentAttrs loads the service's fixed KBK, KNP and amount into checkPaymentRequest and
 * the fields. The user then picks a tax authority by drilling down a dialog, picks a bank and
 * picks a payment date. The find button completes the request with the bank BIK, authority code
 * and date, then posts it. It keeps the first payment returned and reports the outcome through
 * PaidChecksCallback. The next button adds that payment to the callback's JSON as "selectedCheck"
 * and posts it. It then fetches the request state and opens the payment details screen.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.BankItem;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.TaxStructure;
import kz.fentabex.egov.mgov.model.pshep.CheckPaymentRequest;
import kz.fentabex.egov.mgov.model.pshep.CheckPaymentResponse;
import kz.fentabex.egov.mgov.model.pshep.CheckPaymentResponseType;
import kz.fentabex.egov.mgov.model.pshep.StaticCheckCostData;
import kz.fentabex.egov.mgov.model.pshep.UsedStatusPaymentResponse;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the date picker's change listener, so every spinner move reaches onDateChanged and
 * updates paidDate.
 */
public class PaidChecks extends LinearLayout implements DatePicker.OnDateChangedListener {

    private ButtonWithLoader mNextButton;
    private ButtonWithLoader findButton;
    private EditText mKBKEditText;
    private EditText mKNPEditText;
    private EditText mAmountEditText;
    private CustomDialog mTaxOrganDialog;
    private CustomDialog mBankDialog;
    private MGOVPicker mgovTaxOrganPicker;
    private MGOVPicker mBankPicker;
    private TaxStructure mTaxStructure;
    private BankItem mBankItem;
    private ButtonSignService.FormValidationInterface validationInterface;
    private PaidChecksCallback callback;
    private String servicePrefix;
    /**
     * Payment date as "dd-MM-yyyy" text, filled by onDateChanged. It is shown on the date button
     * and parsed back with the same pattern in getJsonObject.
     */
    private String paidDate;
    private DatePicker dateOfBirthPicker;
    private MGOVPicker dateOfBirthButton;
    private CustomDialog dateDialog;
    private LinearLayout foundedLayout;
    /**
     * First payment from the last successful search. It stays null until then and is sent as
     * "selectedCheck".
     */
    private CheckPaymentResponseType checkPayment;
    /**
     * Stays null until the static cost response arrives. Bank, authority and date are written into
     * it again on each search.
     */
    private CheckPaymentRequest checkPaymentRequest;

    public PaidChecks(Context context) {
        this(context, null);
    }

    public PaidChecks(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.already_paid_layout, this);

        foundedLayout = (LinearLayout) view.findViewById(R.id.payment_founded_layout);
        mKBKEditText = (EditText) view.findViewById(R.id.kbk_edittext);

        mKNPEditText = (EditText) view.findViewById(R.id.knp_edittext);

        mAmountEditText = (EditText) view.findViewById(R.id.amount_edittext);


        mTaxOrganDialog = new CustomDialog(context, 2);
        mBankDialog = new CustomDialog(context, 2);

        mgovTaxOrganPicker = (MGOVPicker) view.findViewById(R.id.pickerTaxOrgan);
        mBankPicker = (MGOVPicker) view.findViewById(R.id.pickerBank);
        mBankPicker.bindDialog(mBankDialog);
        mgovTaxOrganPicker.bindDialog(mTaxOrganDialog);


        // Each time the authority dialog opens, the drill-down restarts at the root (parent 0,
        // level 0), so the user picks the whole path again.
        mTaxOrganDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                loadTaxStructure(0, 0, (CustomDialog) dialog);

            }
        });
        // The bank list is fetched anew every time the dialog is shown.
        mBankDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadBanks(mBankDialog);
            }
        });


        // The picker starts at today. onDateChanged fires only when the user changes the date, so
        // it is called once here to set paidDate to today.
        dateOfBirthPicker = new DatePicker(context);
        // Id 0 is the value onDateChanged checks before it stores paidDate, so only this picker's
        // changes are kept.
        dateOfBirthPicker.setId(0);
        dateOfBirthPicker.init(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
        onDateChanged(dateOfBirthPicker, dateOfBirthPicker.getYear(), dateOfBirthPicker.getMonth(),
                dateOfBirthPicker.getDayOfMonth());
        // Hides the calendar and keeps the spinners. Blocking descendant focus stops the spinner
        // text fields from taking focus.
        dateOfBirthPicker.setCalendarViewShown(false);
        dateOfBirthPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        dateDialog = new CustomDialog(context, 2, dateOfBirthPicker);
        // paidDate already follows every spinner move, so closing only copies it onto the button.
        dateDialog.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dateOfBirthButton.setText(paidDate);
                dateOfBirthButton.setEnabled(true);
                dateDialog.dismiss();
            }
        });
        // Assigned after the close listener that uses it. This is fine because the listener first
        // runs when the dialog closes.
        dateOfBirthButton = (MGOVPicker) view.findViewById(R.id.choose_date);
        dateOfBirthButton.bindDialog(dateDialog);


        findButton = (ButtonWithLoader) view.findViewById(R.id.find_button);
        findButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()) {

                    // The body comes from getJsonObject. A bank, a tax authority and the static
                    // cost data must already be set, or it throws.
                    ServiceRequestData.checkPayments(getContext(), servicePrefix, getJsonObject(), new Response.Listener<CheckPaymentResponse>() {
                        @Override
                        public void onResponse(CheckPaymentResponse response) {
                            // An explicit failure info shows its message and hides the result. At
                            // least one payment counts as found. Anything else shows the info
                            // message, or an empty one, and counts as not found. callback must be
                            // set, since every branch calls it.
                            if (response.getResponseInfoType() != null && !response.getResponseInfoType().isSuccess()) {
                                GlobalUtils.showErrorDialog(context.getString(R.string.data_not_found_404), response.getResponseInfoType().getMessage(), context);
                                foundedLayout.setVisibility(GONE);
                                callback.founded(false);
                            } else {
                                if (response.getResponseCheckPayments() != null &&
                                        response.getResponseCheckPayments().getResponseCheckPayment().size() > 0) {
                                    // Only the first payment is kept and any further ones are
                                    // ignored.
                                    checkPayment = response.getResponseCheckPayments().getResponseCheckPayment().get(0);
                                    foundedLayout.setVisibility(VISIBLE);
                                    // Hiding the find button allows one successful search per view
                                    // instance.
                                    findButton.setVisibility(GONE);
                                    callback.founded(true);
                                } else {
                                    GlobalUtils.showErrorDialog(context.getString(R.string.data_not_found_404),
                                            response.getResponseInfoType() != null ? response.getResponseInfoType().getMessage() : "", context);
                                    foundedLayout.setVisibility(GONE);
                                    callback.founded(false);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the callback is not told, so the caller's found
                            // state stays as it was.
                            GlobalUtils.handleHttpError(getContext(), error);
                        }
                    });
                }
            }
        });

        mNextButton = (ButtonWithLoader) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()) {
                    // Every response path in sendCheck turns this loader off again.
                    mNextButton.toggleLoader(true);

                    // The callback supplies the service's own request JSON, and sendCheck adds the
                    // found payment to that object.
                    sendCheck(callback.getJSONObject());
                }
            }
        });

    }

    /**
     * Writes the current bank id, authority code and parsed paidDate into the shared
     * checkPaymentRequest. It then turns the request into a JSONObject through a Gson string. If
     * parsing that string throws, an empty object is returned.
     */
    private JSONObject getJsonObject() {
        JSONObject json = new JSONObject();

        checkPaymentRequest.setBankBik(mBankItem.getId());
        checkPaymentRequest.setKno(mTaxStructure.getCode());
        checkPaymentRequest.setPayDateTime(DateUtils.convertStringToDate(paidDate, "dd-MM-yyyy"));

        try {
            json = new JSONObject(new Gson().toJson(checkPaymentRequest));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


    public void setPaidCallback(PaidChecksCallback callback) {
        this.callback = callback;
    }

    public void setValidationInterface(ButtonSignService.FormValidationInterface formValidationInterface) {
        this.validationInterface = formValidationInterface;
    }

    /**
     * servicePrefix goes into every URL and request tag here. Call this before fillComponentAttrs
     * or opening any dialog.
     */
    public void initComponent(String pref) {
        this.servicePrefix = pref;
    }

    /**
     * Fetches only while checkPaymentRequest is null, so calls after a successful load do nothing.
     * A second call made before the first response arrives sends a second request.
     */
    public void fillComponentAttrs() {
        if (checkPaymentRequest == null) {
            DictionaryData.getStaticCheskCost(getContext(), servicePrefix, new Response.Listener<StaticCheckCostData>() {
                        @Override
                        public void onResponse(StaticCheckCostData response) {

                            checkPaymentRequest = new CheckPaymentRequest();
                            // The amount arrives as text. It is parsed to a float for the request
                            // but shown in the field exactly as received.
                            checkPaymentRequest.setAmount(Float.valueOf(response.getAmount()));
                            checkPaymentRequest.setKnp(response.getKnp());
                            checkPaymentRequest.setKbk(response.getKbk());


                            mKBKEditText.setText(checkPaymentRequest.getKbk());
                            mKNPEditText.setText(checkPaymentRequest.getKnp());
                            mAmountEditText.setText(response.getAmount());
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GlobalUtils.handleHttpError(getContext(), error);
                        }
                    }

            );

        }
    }

    /**
     * Drill-down loader. Each call clears the dialog, shows its loader and fetches the children of
     * parentId at the given level. A non-empty list is shown, and tapping an item stores it in
     * mTaxStructure and recurses with its id and level + 1. An empty list means the last tapped
     * item is a leaf, so its Russian name goes on the picker and the dialog closes. For example:
     * root list, tap region, level-1 list, tap district, empty reply, district shown.
     */
    private void loadTaxStructure(final int parentId, final int level, final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getTaxAuthorityList(getContext(), this.servicePrefix, parentId, level,
                new Response.Listener<TaxEntityView.TaxStructureResponse>() {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public void onResponse(final TaxEntityView.TaxStructureResponse response) {
                        if (response.getResponse().size() > 0) {
                            dialog.toggleDataLoading(false);
                            dialog.setItems((List) new ArrayList(response.getResponse()), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // mTaxStructure is overwritten on every tap. If the dialog is
                                    // closed mid-way, it holds an intermediate node while the
                                    // picker text is unchanged.
                                    mTaxStructure = response.getResponse().get(position);
                                    loadTaxStructure(mTaxStructure.getId(), level + 1, dialog);
                                }
                            });
                        } else {
                            mgovTaxOrganPicker.setText(mTaxStructure.getNameRu());
                            dialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the dialog closes, and mTaxStructure keeps whatever node was
                        // last tapped.
                        dialog.toggleDataLoading(false);
                        dialog.dismiss();
                        GlobalUtils.handleHttpError(getContext(), error);
                    }
                });
    }

    /**
     * Single-level list. A tap stores the bank, shows its Russian name on the picker and closes
     * the dialog.
     */
    private void loadBanks(final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getBanks(getContext(), this.servicePrefix,
                new Response.Listener<ArrayList<BankItem>>() {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public void onResponse(final ArrayList<BankItem> list) {
                        dialog.toggleDataLoading(false);
                        dialog.setItems((List) new ArrayList(list), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mBankItem = list.get(position);
                                mBankPicker.setText(mBankItem.getNameRu());
                                dialog.dismiss();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.toggleDataLoading(false);
                        dialog.dismiss();
                        GlobalUtils.handleHttpError(getContext(), error);
                    }
                });
    }

    /**
     * Builds "d-M-yyyy" with monthOfYear + 1, since the picker counts months from 0. The parse and
     * format round trip then pads it to "dd-MM-yyyy": day 5 with monthOfYear 2 gives "5-3-<year>",
     * which becomes "05-03-<year>". If parsing throws, the unpadded text is kept.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar current = Calendar.getInstance();

        try {
            current.setTime(sdf.parse(date));
            date = sdf.format(current.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (view.getId() == 0) {
            paidDate = date;
        }
    }

    /**
     * Null until a search has found a payment.
     */
    public CheckPaymentResponseType getCheckPayment() {
        return checkPayment;
    }

    /**
     * Serializes the found payment through Gson into a JSONObject. If that conversion throws, an
     * empty object is returned.
     */
    public JSONObject getCheckPaymentJson() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(new Gson().toJson(getCheckPayment()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }


    /**
     * Changes the caller's object, and put replaces any earlier "selectedCheck". The POST reply's
     * info message is then used as the key to fetch the request state. Both results go to the
     * details screen.
     */
    public void sendCheck(JSONObject services) {


        try {
            services.put("selectedCheck", getCheckPaymentJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendPaidCheck(services, new Response.Listener<UsedStatusPaymentResponse>() {
                    @Override
                    public void onResponse(UsedStatusPaymentResponse response) {
                        final String message = response.getResponseInfo().getMessage();
                        // The same message serves as the state lookup key and as the text passed
                        // to the details fragment.
                        ServiceRequestData.getState(getContext(), servicePrefix, response.getResponseInfo().getMessage(), new Response.Listener<RequestState>() {
                            @Override
                            public void onResponse(RequestState response1) {
                                mNextButton.toggleLoader(false);
                                changeToPayDetail(response1, message);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                GlobalUtils.handleHttpError(getContext(), error);
                                mNextButton.toggleLoader(false);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getContext(), error);
                        mNextButton.toggleLoader(false);
                    }
                }
        );


    }

    /**
     * Formats the service prefix into the URL template and posts the JSON as a string body. The
     * request is tagged with the prefix, so Volley's cancelAll for that tag also cancels it.
     */
    public MgovRequest<UsedStatusPaymentResponse> sendPaidCheck(JSONObject jsonObject,
                                                                 Response.Listener<UsedStatusPaymentResponse> listener,
                                                                 Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.SEND_REQUEST_FOR_CHECK_PAY.get(), servicePrefix);
        MgovRequest<UsedStatusPaymentResponse> request = new MgovRequest<>
                (getContext(), Request.Method.POST, UsedStatusPaymentResponse.class, url, jsonObject.toString(), listener,
                        errorListener);
        request.setTag(servicePrefix);
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
        return request;
    }

    /**
     * The context must be an AppCompatActivity with an R.id.container. The transaction goes on the
     * back stack, so Back returns to this form.
     */
    private void changeToPayDetail(RequestState rs, String message) {
        DefaultServicePayDetailFragment defaultServicePayDetailFragment = DefaultServicePayDetailFragment.newInstance(rs, message, servicePrefix);
        ((AppCompatActivity) getContext()).getSupportFragmentManager()
                .beginTransaction().replace(R.id.container, defaultServicePayDetailFragment).addToBackStack(null).commit();
    }

    private boolean isFormValid() {
        return true;
    }


    /**
     * founded reports each search outcome. getJSONObject supplies the request body that sendCheck
     * extends.
     */
    public interface PaidChecksCallback {
        void founded(boolean founded);
        JSONObject getJSONObject();
    }

}
