/*
 * Drives the signing of a service request from one button. A tap can first check the form and run
 * a one-time pre-click listener. It then either opens the signing-method chooser or, for services
 * flagged with application details, fetches those details, the cost, and the tax-authority and KNP
 * choices first. The chooser loads the verification types allowed for the user's IIN and routes to
 * SMS-code signing, certificate signing or mobile signing. Choices gathered on the way
 * (mAppDetails, mTaxStructure, mKnp, mCost) are kept in fields and later passed to the post
 * builder or the certificate fragment. Every path ends by replacing R.id.container in the hosting
 * AppCompatActivity.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.SignatureAdapter;
import kz.fentabex.egov.mgov.fragment.DefaultCertificateFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServiceGatewayFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.logic.CertificateData;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.MSignData;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceOTPData;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.AppDetails;
import kz.fentabex.egov.mgov.model.GenOTPResponse;
import kz.fentabex.egov.mgov.model.Knp;
import kz.fentabex.egov.mgov.model.OTPResponse;
import kz.fentabex.egov.mgov.model.Phone;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.TaxStructure;
import kz.fentabex.egov.mgov.model.Transaction;
import kz.fentabex.egov.mgov.model.UserPhones;
import kz.fentabex.egov.mgov.model.VerificationTypes;
import kz.fentabex.egov.mgov.model.XmlTimestamp;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The button is its own click listener and also receives info-button taps from the
 * SignatureAdapter rows in the method list, through onInfoClick.
 */
public class ButtonSignService extends ButtonWithLoader implements
        View.OnClickListener, SignatureAdapter.SignatureAdapterInterface {

    /**
     * Verification type value that, when it comes first in the server's list, skips method
     * selection entirely.
     */
    private static final String NO_VERIFICATION = "NO_VERIFICATION";
    /**
     * Supplies the request body for each signing method. If all three param getters return null,
     * openDialog shows nothing. getIIN is sent when loading verification types and is handed to
     * the certificate fragment.
     */
    public interface ButtonSignServiceInterface {
        JSONObject getParamsForEDS();
        JSONObject getParamsForOTP();
        JSONObject getParamsForMSign();
        String getIIN();
    }

    /**
     * Optional extra contract, detected by instanceof on the same object passed to setCallback.
     * When present, a NO_VERIFICATION answer sends this body instead of starting certificate
     * signing.
     */
    public interface ButtonNoVerificationInterface {
        JSONObject getParamsForNoValidation();
    }

    /**
     * Consulted on every tap, but only when it was set through the validation overload of
     * setCallback.
     */
    public interface FormValidationInterface {
        boolean isFormValid();
    }

    /**
     * Merges the application details, chosen tax authority, KNP and cost into a request body. It
     * is used for the SMS-code and mobile-signing sends and is passed to the certificate fragment.
     */
    public interface AppDetailsInterface {
        JSONObject getFullJsonPost(JSONObject jsonObject, AppDetails appDetails, TaxStructure taxStructure, Knp knp, float cost) throws JSONException;;
    }

    /**
     * Compact chooser with OK and Cancel buttons, used only when the server returns at most two
     * verification types.
     */
    private CustomDialog               signMethodDialog;
    /**
     * List dialog reused for many screens: the loading view, the full method list, phone and
     * certificate lists, and instruction text.
     */
    private CustomDialog               requestTypes;
    private String                     mServicePrefix;
    private String                     mServiceName;
    /**
     * Set once the pre-click listener has run, so the next tap proceeds to startProcess. It is
     * cleared by resetPreClickState and by every setCallback overload.
     */
    private boolean                    mPreClickActionExecuted;
    private boolean                    mFormValidationRequired;
    private View.OnClickListener       mPreOnClickListener;
    private ButtonSignServiceInterface mCallback;
    private FormValidationInterface    mFormValidationInterface;
    private ButtonNoVerificationInterface mSendEdsCallback;

    /**
     * Together with payStartedProcess, this selects the branch in startProcess. Both start as
     * false in each constructor.
     */
    private boolean                    hasAppDetails;
    private boolean                    payStartedProcess;
    /**
     * Optional. When it is null, the SMS-code and mobile-signing bodies are sent exactly as the
     * callback returns them.
     */
    private AppDetailsInterface        mPostBuilder;
    /**
     * Filled in step by step as the user moves through details, cost, tax authority and KNP. mCost
     * is overwritten by each cost fetch.
     */
    private AppDetails                 mAppDetails;
    private TaxStructure               mTaxStructure;
    private Knp                        mKnp;
    private float                      mCost;
    private VerificationTypes          mVerificationTypes;

    /**
     * Matched against the server's verification types and the adapter items; onInfoClick compares
     * against the same literal strings.
     */
    private static final String OTP  = "OTP";
    private static final String EDS  = "EDS";
    private static final String M_EDS  = "M_EDS";

    /**
     * Registering itself as click listener routes every tap through onClick, so the validation and
     * pre-click logic always runs first.
     */
    public ButtonSignService(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        hasAppDetails = false;
        payStartedProcess = false;
        setText(R.string.sign);
    }

    /**
     * Same setup as the two-argument constructor, for inflation with a style attribute.
     */
    public ButtonSignService(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        hasAppDetails = false;
        payStartedProcess = false;
        setText(R.string.sign);
    }

    /**
     * Plain overload: no pre-click listener and no form validation. The delegate call runs first,
     * then validation is switched off.
     */
    public void setCallback(ButtonSignServiceInterface callback, String servicePrefix, String serviceName) {
        setCallback(callback, servicePrefix, serviceName, null);
        mFormValidationInterface = null;
        mFormValidationRequired = false;
    }

    /**
     * Core overload that the other two delegate to. It does not touch the validation fields, so
     * calling it directly keeps whatever an earlier overload set.
     */
    public void setCallback(ButtonSignServiceInterface callback, String servicePrefix, String serviceName,
            View.OnClickListener onClickListener) {
        mCallback = callback;
        // Without the extra interface, this stays null and a NO_VERIFICATION answer falls back to
        // signByCertificate.
        mSendEdsCallback = callback instanceof ButtonNoVerificationInterface ? (ButtonNoVerificationInterface) callback : null;
        mServicePrefix = servicePrefix;
        mServiceName = serviceName;
        mPreOnClickListener = onClickListener;
        mPreClickActionExecuted = false;
    }

    /**
     * Validation overload: there is no pre-click listener, and the form is checked on every tap.
     * validationInterface must be non-null, because onClick calls isFormValid on it whenever
     * validation is required.
     */
    public void setCallback(ButtonSignServiceInterface callback, FormValidationInterface validationInterface,
            String servicePrefix, String serviceName) {
        setCallback(callback, servicePrefix, serviceName, null);
        mFormValidationInterface = validationInterface;
        mFormValidationRequired = true;
    }

    /**
     * Makes the next tap run the pre-click listener again instead of starting the signing flow.
     */
    public void resetPreClickState() {
        mPreClickActionExecuted = false;
    }

    /**
     * Routes the flow. Without app details it goes straight to the method chooser. With app
     * details and a started payment, it goes to the fixed cost and then tax-authority selection.
     * Otherwise it fetches the application details first. The instruction dialog's back button
     * also calls this method, restarting the whole flow.
     */
    public void startProcess() {
        if (hasAppDetails) {
            if (payStartedProcess) {
                requestForPayment();
            } else {
                requestForServiceDetails();
            }
        } else {
            openDialog();
        }
    }

    /**
     * Validation runs before the pre-click step, so an invalid form never consumes the one-time
     * listener. Example: with a listener set, the first valid tap only runs that listener, and the
     * second valid tap starts the process.
     */
    @Override
    public void onClick(View v) {
        // Check input data
        if (mFormValidationRequired && !mFormValidationInterface.isFormValid()) {
            return;
        }
        // To activate form check
        if (mPreOnClickListener != null && !mPreClickActionExecuted) {
            mPreOnClickListener.onClick(v);
            mPreClickActionExecuted = true;
            return;
        }
        startProcess();
    }
    /**
     * Fetches a fixed cost from the "app" source and shows it in a confirmation dialog; "Continue"
     * starts tax-authority selection. The button loader is not used on this path.
     */
    private void requestForPayment() {
        final String tagName;
        // Service P40.07 keeps its cost under "amount", while every other service uses
        // "costInTenge".
        if (mServicePrefix.equals("P40.07")){
            tagName = "amount";
        } else {
            tagName = "costInTenge";
        }
        DictionaryData.getStaticCost(getContext(), mServicePrefix, "app", tagName, new Response.Listener<Float>() {

            @Override
            public void onResponse(final Float response) {

                // Kept for the post builder and the certificate fragment, which both receive
                // mCost.
                mCost = response;

                final CustomDialog dialog = new CustomDialog(getContext(), 2);
                dialog.setTitle(getContext().getString(R.string.amount));
                dialog.setMessage(String.format(getContext().getString(R.string.total_cost),
                        response));
                dialog.setCloseButtonLabel(R.string.title_continue);
                dialog.setOnCloseListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startToPay();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * Posts the certificate-signing params to fetch the application details, then picks one of
     * three outcomes from them. The loader covers only this first request.
     */
    private void requestForServiceDetails() {
        toggleLoader(true);
        CertificateData.getAppDetails(getContext(), mCallback.getParamsForEDS(), mServicePrefix,
                new Response.Listener<AppDetails>() {
                    @Override
                    public void onResponse(AppDetails response) {
                        // Stored before branching, so later sends can read appType to decide
                        // whether a payment gateway follows.
                        mAppDetails = response;
                        toggleLoader(false);
                        // More than one birth record stops the flow with an alert; no signing step
                        // is offered.
                        if (response.birthRecords > 1) {
                            final CustomDialog dialog = new CustomDialog(getContext(), 2);
                            dialog.setTitle(getContext().getString(R.string.title_alert));
                            dialog.setMessage(getContext().getString(R.string.error_birth_records));
                            dialog.show();
                        } else if (response.appType.equals("PAYABLE")) {
                            DictionaryData.getStaticCost(getContext(), mServicePrefix, "dictionary", "data", new Response.Listener<Float>() {
                                @Override
                                public void onResponse(final Float response) {
                                    mCost = response;
                                    final CustomDialog dialog = new CustomDialog(getContext(), 2);
                                    dialog.setTitle(getContext().getString(R.string.amount));
                                    dialog.setMessage(String.format(getContext().getString(R.string.total_cost),
                                            response));
                                    dialog.setCloseButtonLabel(R.string.title_continue);
                                    dialog.setOnCloseListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startToPay();
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    GlobalUtils.handleHttpError(getContext(), error);
                                }
                            });
                        } else {
                            // Applications that are not payable go straight to choosing a signing
                            // method.
                            openDialog();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toggleLoader(false);
                        GlobalUtils.handleHttpError(getContext(), error);
                    }
                });
    }

    /**
     * Uses a dialogs for field fill
     * @see #loadTaxStructure(int, int, CustomDialog)
     */
    private void startToPay() {
        // One dialog is reused for every tax-authority level and then for the KNP levels. The
        // drill-down starts at root id 0 and depth 0.
        final CustomDialog dialog = new CustomDialog(getContext(), 2);
        dialog.setTitle(getContext().getString(R.string.title_tax_authority));
        dialog.show();
        loadTaxStructure(0, 0, dialog);
    }

    /**
     * Drills down through KNP levels. Each pick stores the item in mKnp and requests its children
     * with the item id and depth + 1. An empty list means the last pick was a leaf, so the dialog
     * closes and the signing chooser opens. Example: picking root item id 5 calls loadKNP(5, 1);
     * if that returns nothing, mKnp is item 5 and openDialog runs.
     */
    private void loadKNP(final int id, final int depth, final CustomDialog dialog) {
        // Clearing first keeps the previous level's list from showing under the loading indicator.
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getKnpList(getContext(), mServicePrefix, id, depth, new Response.Listener<KNPView.KnpResponse>() {
            @Override
            public void onResponse(final KNPView.KnpResponse response) {
                dialog.toggleDataLoading(false);
                if (response.getResponse().size() == 0) {
                    dialog.dismiss();
                    openDialog();
                } else {
                    dialog.setItems(new ArrayList<>(response.getResponse()),
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    mKnp = response.getResponse().get(i);
                                    loadKNP(mKnp.id, depth + 1, dialog);
                                }
                            });
                }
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
     * Drills down through tax-authority levels the same way, storing each pick in mTaxStructure.
     * When a level comes back empty, a started payment creates a paid transaction using the last
     * pick's code. Otherwise the same dialog moves on to KNP selection from the root.
     */
    private void loadTaxStructure(final int id, final int depth, final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getTaxAuthorityList(getContext(), mServicePrefix, id, depth, new Response.Listener<TaxEntityView.TaxStructureResponse>() {
            @Override
            public void onResponse(final TaxEntityView.TaxStructureResponse response) {
                if (response.getResponse().size() == 0) {
                    if (payStartedProcess) {
                        // The certificate-signing params serve as the transaction body, with the
                        // chosen authority's code added as "kno". If put throws, the error is only
                        // printed and the transaction is still requested.
                        JSONObject params = mCallback.getParamsForEDS();
                        try {
                            params.put("kno", mTaxStructure.getCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The dialog keeps its loading state from the start of this method until
                        // the transaction answer or its error arrives.
                        startTransaction(getContext(), mServicePrefix, params,
                                new Response.Listener<Transaction>() {
                                    @Override
                                    public void onResponse(Transaction response) {
                                        // The gateway fragment is added to the back stack, so Back
                                        // returns to the form.
                                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(response, mServicePrefix);
                                        ((AppCompatActivity) getContext()).getSupportFragmentManager()
                                                .beginTransaction()
                                                .replace(R.id.container, fragment)
                                                .addToBackStack(null)
                                                .commit();
                                        dialog.toggleDataLoading(false);
                                        dialog.dismiss();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        dialog.toggleDataLoading(false);
                                        dialog.dismiss();
                                        GlobalUtils.handleHttpError(getContext(), error);
                                    }
                                });
                    } else {
                        dialog.toggleDataLoading(false);
                        // The title is switched before the first KNP level loads in the same
                        // dialog.
                        dialog.setTitle(getContext().getString(R.string.knp));
                        loadKNP(0, 0, dialog);
                    }
                } else {
                    dialog.toggleDataLoading(false);
                    dialog.setItems(new ArrayList<>(response.getResponse()), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            mTaxStructure = response.getResponse().get(i);
                            loadTaxStructure(mTaxStructure.getId(), depth + 1, dialog);
                        }
                    });
                }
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
     * Set before signing starts, because the SMS-code submit, mobile signing and certificate
     * fragment all read it at that time.
     */
    public void setPostBuilder(AppDetailsInterface postBuilder) {
        mPostBuilder = postBuilder;
    }

    /**
     * Does nothing without a callback, or when all three param getters return null; the checks
     * stop at the first non-null. Each call builds both dialogs afresh, shows the list dialog, and
     * loads the verification types from its show listener.
     */
    public void openDialog() {
        if(mCallback != null) {
            if ((mCallback.getParamsForOTP() != null) || (mCallback.getParamsForEDS() != null) || (mCallback.getParamsForMSign() != null)) {
                signMethodDialog = new CustomDialog(getContext(), 1);
                signMethodDialog.setTitle(getContext().getString(R.string.title_choose_signing));
                signMethodDialog.setOKButtonLabel(R.string.sign);
                signMethodDialog.setCancelButtonLabel(R.string.cancel);
                requestTypes = new CustomDialog(getContext(), 2);
                requestTypes.setTitle(getContext().getString(R.string.title_choose_signing));

                requestTypes.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        requestTypes.toggleDataLoading(true);
                        // The types depend on both the service prefix and the user's IIN.
                        CertificateData.getVerificationTypes(getContext(), mServicePrefix, mCallback.getIIN(),
                                new Response.Listener<VerificationTypes>() {
                                    @Override
                                    public void onResponse(final VerificationTypes response) {
                                        // Only the first verification type is checked. When it is
                                        // NO_VERIFICATION, the method list is never shown and
                                        // certificate signing starts from here, or the
                                        // no-verification send for forms that offer it.
                                        if(response.getItemAt(0).equals(NO_VERIFICATION)) {
                                           requestTypes.dismiss();
                                           if (mSendEdsCallback != null) startSendEdsEsc(requestTypes);
                                           else signByCertificate();
                                        } else {
                                            // Any other first type means the user chooses, so the
                                            // fetched list is shown.
                                            requestTypes.toggleDataLoading(false);
                                            createList(response);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On a failed load both the spinner and the dialog go
                                        // away, and only the error is shown.
                                        requestTypes.toggleDataLoading(false);
                                        requestTypes.dismiss();
                                        GlobalUtils.handleHttpError(getContext(), error);
                                    }
                                });
                    }
                });
                requestTypes.show();
            }
        }
    }

    /**
     * Sends the no-validation body, then fetches the state of the returned request number and
     * opens the pay-detail screen. The button loader spans both requests, and a failure in either
     * one hides it and reports the error.
     */
    private void startSendEdsEsc(final CustomDialog requestTypes) {
        requestTypes.dismiss();
        toggleLoader(true);
        CertificateData.sendEdsEsc(getContext(), mSendEdsCallback.getParamsForNoValidation(), mServicePrefix, new Response.Listener<RequestNumber>() {
            @Override
            public void onResponse(final RequestNumber response) {
                ServiceRequestData.getState(getContext(), mServicePrefix, response.requestNumber, new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState state) {
                        toggleLoader(false);
                        changeToPayDetail(state, response.requestNumber);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toggleLoader(false);
                        GlobalUtils.handleHttpError(getContext(), error);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toggleLoader(false);
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * With up to two types, the compact dialog opens, and its OK button picks the first type. With
     * more, the list is placed in requestTypes, which is already showing. Example: [OTP, EDS] has
     * a count of 2, so the compact dialog opens and OK starts OTP. [OTP, EDS, M_EDS] fills
     * requestTypes instead.
     */
    private void createList(final VerificationTypes response) {

        if (response.getCount() <= 2) {
            signMethodDialog.setItems(new SignatureAdapter(getContext(), this, response),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                            // The compact dialog hands over to requestTypes so the SMS-code and
                            // mobile steps have a dialog for loading and lists. Certificate
                            // signing closes both, since it continues in its own fragment.
                            signMethodDialog.dismiss();
                            requestTypes.show();
                            if (parent.getItemAtPosition(pos).equals(OTP)) {
                                signByOTP();
                            } else if (parent.getItemAtPosition(pos).equals(EDS)) {
                                signByCertificate();
                                requestTypes.dismiss();
                                signMethodDialog.dismiss();
                            } else if (parent.getItemAtPosition(pos).equals(M_EDS)) {
                                getPhoneNumbers();
                            }
                        }
                    });
            // OK acts on the server's first type, not on any row the user highlighted.
            signMethodDialog.setOnOkListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    signMethodDialog.dismiss();
                    requestTypes.show();
                    if (response.getItemAt(0).equals(OTP)) {
                        signByOTP();
                    } else if (response.getItemAt(0).equals(EDS)) {
                        signByCertificate();
                        requestTypes.dismiss();
                        signMethodDialog.dismiss();
                    } else if (response.getItemAt(0).equals(M_EDS)) {
                        getPhoneNumbers();
                    }
                }
            });
            // Cancelling the compact dialog also closes requestTypes, ending the flow.
            signMethodDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    requestTypes.dismiss();
                    signMethodDialog.dismiss();
                }
            });
            // Showing a dialog window for an activity that has already been destroyed fails, so
            // the chooser is skipped once the host is gone.
            if(!((AppCompatActivity) getContext()).isDestroyed()) {
                signMethodDialog.show();
            }
        } else {
            // With more than two types, the rows go straight into the visible requestTypes dialog,
            // and certificate signing only needs to close that one dialog.
            requestTypes.setItems(new SignatureAdapter(getContext(), this, response),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                            if (parent.getItemAtPosition(pos).equals(OTP)) {
                                signByOTP();
                            } else if (parent.getItemAtPosition(pos).equals(EDS)) {
                                signByCertificate();
                                requestTypes.dismiss();
                            } else if (parent.getItemAtPosition(pos).equals(M_EDS)) {
                                getPhoneNumbers();
                            }
                        }
                    });
        }
    }

    /**
     * Replaces the requestTypes content with the user's registered phones. Picking one moves to
     * that phone's certificates in the same dialog.
     */
    private void getPhoneNumbers() {
        requestTypes.clearContentView();
        requestTypes.toggleDataLoading(true);
        MSignData.getPhoneNumbers(getContext(), mServicePrefix, new Response.Listener<UserPhones>() {
            @Override
            public void onResponse(final UserPhones response) {
                requestTypes.setTitle(getContext().getString(R.string.choose_phone_number_title));
                requestTypes.toggleDataLoading(false);
                requestTypes.setItems(response.phones, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        chooseCertificate(response.phones[position], requestTypes);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestTypes.toggleDataLoading(false);
                requestTypes.dismiss();
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * Asks the server to generate and send a one-time code for the SMS-code params, then opens the
     * code entry dialog.
     */
    public void signByOTP() {
        requestTypes.toggleDataLoading(true);
        requestTypes.clearContentView();
        ServiceOTPData.genOTP(getContext(), mCallback.getParamsForOTP(), mServicePrefix, new Response.Listener<GenOTPResponse>() {
            @Override
            public void onResponse(final GenOTPResponse response) {
                inputScreen();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 204 reply arrives through the error listener here and is treated the same as a
                // success.
                if(error.networkResponse != null && error.networkResponse.statusCode == 204) {
                    inputScreen();
                } else {
                    requestTypes.toggleDataLoading(false);
                    requestTypes.dismiss();
                    GlobalUtils.handleHttpError(getContext(), error);
                }
            }
        });
    }

    /**
     * Closes the method dialog before the separate code-entry dialog opens.
     */
    private void inputScreen() {
        requestTypes.toggleDataLoading(false);
        requestTypes.dismiss();
        inputSMSCodeScreen();
    }

    /**
     * Builds the code-entry dialog from the password input layout, with the field switched to
     * numeric input. Continue sends the typed code with the request body.
     */
    private void inputSMSCodeScreen() {
        final CustomDialog dialog = new CustomDialog(getContext(), 2, R.layout.template_dialog_password_input);
        dialog.setTitle(R.string.otp_service_code_dialog_title);
        dialog.setMessage(R.string.service_otp_code);
        dialog.setCloseButtonLabel(R.string.title_continue);
        ((EditText) dialog.findViewById(R.id.etPassword)).setInputType(InputType.TYPE_CLASS_NUMBER);

        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(final CustomDialog dialog){
                // A payment gateway follows only when application details were loaded and their
                // type is PAYABLE.
                dialog.toggleDataLoading(true);
                boolean payable = false;
                if(mAppDetails != null) {
                if(mAppDetails.appType.equals("PAYABLE")) {
                    payable = true;
                }
            }
            // If the builder throws, postObject keeps the callback's body, and the code is still
            // sent with it.
            JSONObject postObject = mCallback.getParamsForOTP();
                try {
                    if (mPostBuilder != null) {
                        postObject = mPostBuilder.getFullJsonPost(postObject, mAppDetails, mTaxStructure, mKnp, mCost);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toggleLoader(false);
                }
            // Copied into a final local so the anonymous response listener can read it.
            final boolean pay = payable;

            ServiceOTPData.sendOTP(getContext(), ((EditText)dialog.findViewById(R.id.etPassword)).getText().toString(), postObject, mServicePrefix, new Response.Listener<OTPResponse>() {
                @Override
                public void onResponse(final OTPResponse response) {

                    final String requestNumber = response.requestNumber;
                    // Payable requests go to the gateway with the transaction from the code
                    // response. Other requests fetch the request state first and open the
                    // pay-detail screen.
                    if (pay) {
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(response.transaction, mServicePrefix);
                        ((AppCompatActivity)getContext()).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                        dialog.dismiss();
                    } else {
                        ServiceRequestData.getState(getContext(), mServicePrefix, requestNumber, new Response.Listener<RequestState>() {
                            @Override
                            public void onResponse(RequestState response) {
                                dialog.toggleDataLoading(false);
                                dialog.dismiss();
                                changeToPayDetail(response, requestNumber);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed state fetch only shows a toast with the error message
                                // and does not navigate.
                                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                dialog.toggleDataLoading(false);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalUtils.handleHttpError(getContext(), error);
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();
                }
            });
            }
        });

        dialog.show();
    }

    /**
     * Lists the certificates of the chosen phone. A pick passes the phone number and the
     * certificate's serial number to mobile signing.
     */
    private void chooseCertificate(final Phone phone, final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.setTitle(getContext().getString(R.string.choose_certificate_alt));

        dialog.setItems(phone.certificates, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                signByMSign(phone.phone_number, phone.certificates[position].subject.certificateSerialNumber);
            }
        });
    }

    /**
     * Builds the mobile-signing body the same way as the SMS-code submit and sends it with the
     * phone number and certificate serial. toPlainString avoids exponent notation; for example, a
     * serial held as 1E+3 is sent as "1000".
     */
    private void signByMSign(String number, BigDecimal certificateId) {
        toggleLoader(true);
        try {
            JSONObject postObject = mCallback.getParamsForMSign();
            boolean payable = false;
            if(mAppDetails != null) {
                if(mAppDetails.appType.equals("PAYABLE")) {
                    payable = true;
                }
            }
            if (mPostBuilder != null) {
                postObject = mPostBuilder.getFullJsonPost(postObject, mAppDetails, mTaxStructure, mKnp, mCost);
            }
            // Copied into a final local so the anonymous response listener can read it.
            final boolean payableFlag = payable;
            MSignData.sendMSign(getContext(), postObject, number, certificateId.toPlainString(), mServicePrefix, new Response.Listener<RequestNumber>() {
                        @Override
                        public void onResponse(RequestNumber response) {
                            // Payable requests open the gateway with the returned transaction.
                            // Other requests go through getRequestState, which hides the loader.
                            if(payableFlag) {
                                DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(response.transaction, mServicePrefix);
                                ((AppCompatActivity)getContext()).getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, fragment)
                                        .addToBackStack(null)
                                        .commit();
                            } else {
                                getRequestState(response.getRequestNumber());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            toggleLoader(false);
                            GlobalUtils.handleHttpError(getContext(), error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            toggleLoader(false);
        }
    }

    /**
     * Always ends on the pay-detail screen. On error it passes a null state, so the screen still
     * opens with the request number.
     */
    public void getRequestState(final String requestNumber) {
        ServiceRequestData.getState(getContext(), mServicePrefix, requestNumber, new Response.Listener<RequestState>() {
            @Override
            public void onResponse(RequestState response) {
                toggleLoader(false);
                changeToPayDetail(response, requestNumber);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toggleLoader(false);
                changeToPayDetail(null, requestNumber);
            }
        });
    }

    /**
     * Replaces the main container and adds the step to the back stack. This relies on the button's
     * context being an AppCompatActivity.
     */
    private void changeToPayDetail(RequestState state, String requestNumber) {
        DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance(state, requestNumber, mServicePrefix);

        ((AppCompatActivity) getContext()).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Fetches the XML with a timestamp for the certificate-signing params, then opens the
     * certificate fragment with every value gathered so far, so signing and body building continue
     * there.
     */
    public void signByCertificate() {
        toggleLoader(true);
        CertificateData.getXML(getContext(), mCallback.getParamsForEDS(), mServicePrefix, new Response.Listener<XmlTimestamp>() {
                    @Override
                    public void onResponse(XmlTimestamp response) {
                        toggleLoader(false);
                        DefaultCertificateFragment fragment = DefaultCertificateFragment.newInstance(response, mServicePrefix, mServiceName, mCallback.getIIN(), mAppDetails, mPostBuilder, mTaxStructure, mKnp, mCost);
                        ((AppCompatActivity)getContext()).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toggleLoader(false);
                        GlobalUtils.handleHttpError(getContext(), error);
                    }
                });
    }

    /**
     * Must be set before the tap, since startProcess reads it to choose the first step.
     */
    public void hasAppDetails(boolean flag) {
        hasAppDetails = flag;
    }

    /**
     * Only takes effect together with hasAppDetails(true), and also decides whether an empty
     * tax-authority level starts a transaction.
     */
    public void payStartedProcess(boolean flag) {
        payStartedProcess = flag;
    }

    /**
     * Called from the info button on a method row. It closes the compact dialog and reuses
     * requestTypes to show that method's instruction. Unknown values fall back to the general
     * certificate help. Back closes the dialog and restarts the whole flow through startProcess.
     */
    @Override
    public void onInfoClick(String info) {
        signMethodDialog.dismiss();
        requestTypes.clearContentView();
        requestTypes.setTitle(R.string.title_eds_instruction);
        if(info.equals("OTP")) {
            requestTypes.setTitle(R.string.title_otp_instruction);
            requestTypes.setMessage(Html.fromHtml(getContext().getString(R.string.signatures_otp_help)));
        } else if(info.equals("EDS")) {
            requestTypes.setTitle(R.string.title_eds_instruction);
            requestTypes.setMessage(Html.fromHtml(getContext().getString(R.string.signatures_help)));
        } else if(info.equals("M_EDS")) {
            requestTypes.setTitle(R.string.title_eds_instruction);
            requestTypes.setMessage(Html.fromHtml(getContext().getString(R.string.signatures_help_msign)));
        } else {
            requestTypes.setMessage(Html.fromHtml(getContext().getString(R.string.signatures_help)));
        }
        requestTypes.setCloseButtonLabel(R.string.title_button_back);
        requestTypes.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                startProcess();
            }
        });
    }

    /**
     * Maps a method to its short help string. M_EDS and any unrecognised value both get the
     * mobile-signing help.
     */
    private int getSygnatureInfo(String info) {
        if(info.equals(OTP)) {
            return R.string.otp_help;
        } else if(info.equals(EDS)) {
            return R.string.eds_help;
        } else {
            return R.string.m_sign_help;
        }
    }

    /**
     * Exposes the service prefix given to setCallback.
     */
    protected String getServiceID(){
        return mServicePrefix;
    }

    /**
     * Exposes the callback given to setCallback.
     */
    protected ButtonSignServiceInterface getCallback() {
        return mCallback;
    }

    /**
     * Creates a new transaction that must be paid.
     *
     * @param serviceID service prefix used in the request URL and as the request tag
     * @param post request body
     * @param listener  response callback
     * @param errorListener error callback
     * @return transaction
     */
    public MgovRequest<Transaction> startTransaction(final Context context, final String serviceID,
                                                     final JSONObject post,
                                                     Response.Listener<Transaction> listener,
                                                     Response.ErrorListener errorListener) {

        // The service id is substituted into the pay-request URL template, and the JSON body is
        // sent as a string in a POST.
        String requestURL = String.format(UrlEnum.SEND_REQUEST_FOR_PAY.get(), serviceID);
        MgovRequest<Transaction> request = new MgovRequest<>(context,
                Request.Method.POST, Transaction.class, requestURL,
                post.toString(), listener, errorListener);

        // Tagging by service id lets Volley cancel all of this service's queued requests together.
        request.setTag(serviceID);
        // Adding request to request queue
        RequestManager.getInstance(context).addToRequestQueue(request);
        // Returned so the caller can cancel the request; the result itself arrives through the
        // listeners.
        return request;
    }

}
