/*
 * Lets the user pick a certificate file, unlock it with a password, sign a prepared XML request
 * with it and submit it to a service. On creation the fragment reuses the certificate path saved
 * in shared preferences or opens a file chooser, asking for storage permissions first if needed.
 * Either way, parseCertificateFile shows a password dialog whose sign button runs
 * fillCertificateInfo to check the certificate and fill the detail views. The request button then
 * calls signAndSendXml. Its response either opens a payment gateway screen or, through
 * loadRequestState, a request detail screen. certificatePath and password are shared fields that
 * must be set, in that order, before signing.
 */
package kz.fentabex.egov.mgov.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.CertificateData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.AppDetails;
import kz.fentabex.egov.mgov.model.Certificate;
import kz.fentabex.egov.mgov.model.Knp;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.TaxStructure;
import kz.fentabex.egov.mgov.model.XmlTimestamp;
import kz.fentabex.egov.mgov.utils.CertificateUtils;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

import org.json.JSONObject;

/**
 * Hosts the certificate selection and signing step of a service flow and handles clicks for its
 * two buttons itself.
 */
public class DefaultCertificateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the FileChooser activity; onActivityResult acts only on results carrying
     * this code.
     */
    private static final int CHOOSE_CERTIFICATE_ACTION = 100;
    /**
     * Argument key under which newInstance stores the XmlTimestamp whose xml field is later
     * signed.
     */
    private static final String EXTRA_XML_TIMESTAMP = MGovApplication.PACKAGE_NAME + ".extra.xml_timestamp";

    private TextView mIinTextView;
    private TextView mSurnameTextView;
    private TextView mNameTextView;
    private TextView mMiddleNameTextView;
    private TextView mExpireDateTextView;
    private View mCertificateDetailContainer;
    /**
     * Read from the arguments in onCreate; its xml string is the input to signAndSendXml.
     */
    private XmlTimestamp mXmlTimestamp;
    protected ButtonWithLoader certificateButton;
    protected ButtonWithLoader requestButton;
    protected String servicePrefix;
    protected Certificate certificate;
    protected String certificatePath;
    protected String password;

    /**
     * Set to true only after fillCertificateInfo passes all of its checks, and never reset in this
     * class.
     */
    protected boolean infoFilled;

    /**
     * Created anew by each parseCertificateFile call; its button listeners refer to this field,
     * not to a local, to dismiss it.
     */
    private CustomDialog mRequestPasswordDialog = null;

    /**
     * Points to the saved certificate path during onCreate and is cleared in onStop.
     */
    private File file;

    private AppDetails mAppDetails;

    /**
     * Kept only in this field, not in the arguments bundle, so it exists only on instances built
     * by the nine-argument newInstance.
     */
    private ButtonSignService.AppDetailsInterface mAppDetailsInterface;

    /**
     * Puts null under EXTRA_IS_PAYABLE, so mAppDetails is null and signAndSendXml always takes the
     * non-payable path, loading the request state.
     */
    public static DefaultCertificateFragment newInstance(XmlTimestamp xmlTimestamp, String servicePrefix, String actionBarTitle, String userIin) {
        DefaultCertificateFragment fragment = new DefaultCertificateFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_XML_TIMESTAMP, xmlTimestamp);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        args.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle);
        args.putSerializable(ExtrasUtils.EXTRA_IS_PAYABLE, null);
        args.putString(ExtrasUtils.EXTRA_USER_IIN, userIin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant for services that may be paid: the app details, tax structure, Knp and cost travel
     * in the arguments and are later passed to the interface while the JSON is built.
     */
    public static DefaultCertificateFragment newInstance(XmlTimestamp xmlTimestamp, String servicePrefix, String actionBarTitle, String userIin, AppDetails appDetails, ButtonSignService.AppDetailsInterface appDetailsInterface, TaxStructure taxStructure, Knp k, float cost) {
        DefaultCertificateFragment fragment = new DefaultCertificateFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_XML_TIMESTAMP, xmlTimestamp);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        args.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle);
        args.putString(ExtrasUtils.EXTRA_USER_IIN, userIin);
        // EXTRA_IS_PAYABLE holds the whole AppDetails object; its appType decides the payable
        // branch after sending.
        args.putSerializable(ExtrasUtils.EXTRA_IS_PAYABLE, appDetails);
        args.putSerializable(ExtrasUtils.EXTRA_TAX_STRUCTURE, taxStructure);
        args.putSerializable(ExtrasUtils.EXTRA_KNP, k);
        args.putFloat(ExtrasUtils.EXTRA_COST, cost);
        fragment.setArguments(args);
        // Set directly on the instance, because the interface is not placed in the Bundle.
        fragment.setAppDetailsInterface(appDetailsInterface);
        return fragment;
    }

    private void setAppDetailsInterface(ButtonSignService.AppDetailsInterface appDetailsInterface) {
        this.mAppDetailsInterface = appDetailsInterface;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("MGOV", "Attached concluded");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mXmlTimestamp = (XmlTimestamp) getArguments().getSerializable(EXTRA_XML_TIMESTAMP);
        servicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        // Null when the first newInstance was used.
        mAppDetails = (AppDetails) getArguments().getSerializable(ExtrasUtils.EXTRA_IS_PAYABLE);
        // A path saved by an earlier onActivityResult lets the user skip the file chooser and go
        // straight to the password dialog.
        certificatePath = SharedPreferencesUtils.getCertificatePath(getActivity());
        file = new File(certificatePath);
        // The path must be non-empty and the file must still exist; otherwise a new file has to be
        // chosen.
        if (certificatePath != null && certificatePath.length() > 0 && file.exists()) {
            parseCertificateFile(file);
        } else {
            // The chooser opens at once only when read and write storage access are both granted.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                openEds();
            } else {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Request code 101 is matched by the switch in onRequestPermissionsResult.
                requestPermissions(permissions, 101);
            }
        }
    }

    /**
     * Starts the same chooser intent as the certificate button, passing the prompt as a string
     * resource id.
     */
    private void openEds(){
        Intent i = new Intent(getActivity(), FileChooser.class);
        i.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
        startActivityForResult(i, CHOOSE_CERTIFICATE_ACTION);
    }

    /**
     * Handles the answer to the permission request made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                // Checks the current permission state rather than grantResults; if either
                // permission is still missing, nothing happens and no chooser opens.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    openEds();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_default_certificate_fragment, container, false);
        mCertificateDetailContainer = v.findViewById(R.id.certificate_detail_container);
        mIinTextView = (TextView) v.findViewById(R.id.iin_textview);
        mSurnameTextView = (TextView) v.findViewById(R.id.surname_textview);
        mNameTextView = (TextView) v.findViewById(R.id.name_textview);
        mMiddleNameTextView = (TextView) v.findViewById(R.id.middle_name_textview);
        mExpireDateTextView = (TextView) v.findViewById(R.id.expire_date_textview);
        certificateButton = (ButtonWithLoader) v.findViewById(R.id.get_certificate_button);
        certificateButton.setOnClickListener(this);
        requestButton = (ButtonWithLoader) v.findViewById(R.id.request_button);
        requestButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header is shown only when the host is a BaseServiceActivity; other hosts are left as
        // they are.
        if (getActivity() instanceof BaseServiceActivity) {
            ((BaseServiceActivity) getActivity()).showHeader(true);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    /**
     * The certificate button reopens the chooser; the request button starts signing and sending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_certificate_button:
                Intent i = new Intent(getActivity(), FileChooser.class);
                i.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
                startActivityForResult(i, CHOOSE_CERTIFICATE_ACTION);
                break;
            case R.id.request_button:
                // Locks certificate changes while the request runs; the error paths enable the
                // button again.
                certificateButton.setEnabled(false);
                requestButton.toggleLoader(true);
                signAndSendXml();
                break;
        }
    }

    /**
     * Signs the XML with the file at certificatePath and the password entered in the dialog, wraps
     * it as {"xml": signed} and posts it under servicePrefix. Any exception thrown while signing
     * or building the JSON is caught below and shown as a signing error. Network failures go to
     * the Volley error listener instead.
     */
    protected void signAndSendXml() {
        String xml = mXmlTimestamp.xml;
        try {
            xml = GlobalUtils.signXML(xml,certificatePath,password);
            JSONObject json = new JSONObject();
            json.put("xml", xml);
            // Payable only when app details were supplied and their appType is exactly "PAYABLE";
            // it is final so the response listener can read it.
            final boolean payableFlag = (mAppDetails != null && mAppDetails.appType.equals("PAYABLE"));
            // The interface is handed the same JSONObject, plus the tax structure, Knp and cost
            // from the arguments, before the JSON is sent.
            if (mAppDetailsInterface != null)
                mAppDetailsInterface.getFullJsonPost(json,mAppDetails,(TaxStructure) getArguments().getSerializable(ExtrasUtils.EXTRA_TAX_STRUCTURE),(Knp) getArguments().getSerializable(ExtrasUtils.EXTRA_KNP),getArguments().getFloat(ExtrasUtils.EXTRA_COST));
            CertificateData.sendSignedXML(getActivity(), json, servicePrefix, new Response.Listener<RequestNumber>() {
                @Override
                public void onResponse(RequestNumber response) {
                    // A payable request moves to the gateway screen with the returned transaction.
                    // That branch turns off only the loader and leaves certificateButton disabled.
                    if (payableFlag){
                        requestButton.toggleLoader(false);
                        DefaultServiceGatewayFragment serviceGatewayFragment = DefaultServiceGatewayFragment.newInstance(response.transaction, servicePrefix);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, serviceGatewayFragment)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        // A non-payable response carries a request number, used to fetch the
                        // request's state before any screen change.
                        String requestNumber = response.getRequestNumber();
                        loadRequestState(requestNumber);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Re-enables both controls before the error dialog; closing that dialog leaves
                    // this screen through onBackPressed.
                    certificateButton.setEnabled(true);
                    requestButton.toggleLoader(false);
                    GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            // Leaves the fragment after the error instead of staying on the
                            // signing screen.
                            getActivity().onBackPressed();
                        }
                    });
                }
            });
        } catch (Exception e) {
            certificateButton.setEnabled(true);
            requestButton.toggleLoader(false);
            GlobalUtils.showErrorDialog(getString(R.string.error_sign_certificate), getActivity(), new CustomDialog.OnCloseClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Second network step for non-payable requests: fetches the RequestState for requestNumber. On
     * success it restores the buttons and replaces the container with a
     * DefaultServicePayDetailFragment, adding the change to the back stack.
     */
    protected void loadRequestState(final String requestNumber) {
        ServiceRequestData.getState(getActivity(), servicePrefix, requestNumber, new Response.Listener<RequestState>() {
            @Override
            public void onResponse(RequestState response) {
                certificateButton.setEnabled(true);
                requestButton.toggleLoader(false);
                DefaultServicePayDetailFragment f = DefaultServicePayDetailFragment.newInstance(response, requestNumber, servicePrefix, getActionBarTitle());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, f)
                        .addToBackStack(null)
                        .commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                certificateButton.setEnabled(true);
                requestButton.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Loads the certificate with the entered password and validates it, returning true only when
     * it loads, matches the user IIN and is valid for signing. Only then are the detail views
     * filled and infoFilled set. Empty path or password returns false without any dialog.
     */
    private boolean fillCertificateInfo() {
        // Uses equals on both fields, so certificatePath and password must be non-null here; the
        // password dialog sets password before calling this.
        if (!certificatePath.equals("") && !password.equals("")) {
            certificate = CertificateUtils.getCertificateData(getActivity(), certificatePath, password);
            // A null result means the file could not be read with this password; false keeps the
            // password dialog open.
            if (certificate == null){
                return false;
            }
            // Only a notice: there is no return here, so the IIN and signing checks still run.
            if (!certificate.isValid509Certificate()){
                CustomDialog dialog = new CustomDialog(getActivity(), 2);
                dialog.setTitle(R.string.title_alert);
                dialog.setMessage(R.string.invalid_certificate);
                dialog.show();
            }
            // The certificate must belong to the IIN passed to newInstance; a mismatch shows an
            // alert and rejects the certificate.
            if (!certificate.checkIIN(getArguments().getString(ExtrasUtils.EXTRA_USER_IIN))) {
                CustomDialog dialog = new CustomDialog(getActivity(), 2);
                dialog.setTitle(R.string.title_alert);
                dialog.setMessage(R.string.wrong_iin);
                dialog.show();
                return false;
            } else if (!certificate.isValidForSigning()) {
                CustomDialog dialog = new CustomDialog(getActivity(), 2);
                dialog.setTitle(R.string.title_alert);
                dialog.setMessage(R.string.certificate_invalid_for_signing);
                dialog.show();
                return false;
            }
            // Reached only after both checks pass; the subject fields fill the detail views.
            mIinTextView.setText(certificate.getSubjectIIN());
            mSurnameTextView.setText(certificate.getSubjectSurname());
            mNameTextView.setText(certificate.getSubjectCN());
            mMiddleNameTextView.setText(certificate.getSubjectFatherName());
            mExpireDateTextView.setText(certificate.getExpirationDateAsString());
            mCertificateDetailContainer.setVisibility(View.VISIBLE);
            infoFilled = true;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored.
        if (CHOOSE_CERTIFICATE_ACTION == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The chooser returns the path in the "FilePath" extra; it is saved so onCreate
                // can reuse it next time.
                certificatePath = data.getStringExtra("FilePath");
                SharedPreferencesUtils.setCertificatePath(getActivity(), certificatePath);
                parseCertificateFile(new File(certificatePath));
            } else {
                // Closing the chooser without a file leaves this screen, since signing cannot
                // continue without a certificate.
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Builds and shows the password dialog for the given file. The dialog has two extra buttons:
     * choose another certificate and cancel. Its close button, labelled sign, reads the password
     * and validates it. Cancelling the dialog, or pressing the cancel button, navigates back.
     */
    private void parseCertificateFile(File file) {
        LinearLayout changeCertificateLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.single_button, null);
        ButtonWithLoader changeCertButton = (ButtonWithLoader) changeCertificateLayout.getChildAt(0);
        changeCertButton.setText(R.string.choose_another_certificate);
        changeCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog, opens the chooser through the certificate button's click,
                // then clears the saved path so the next onCreate shows the chooser again.
                mRequestPasswordDialog.dismiss();
                certificateButton.performClick();
                SharedPreferencesUtils.setCertificatePath(getActivity(), "");
            }
        });

        LinearLayout cancelButtonLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.single_button, null);
        ButtonWithLoader cancelCertButton = (ButtonWithLoader) cancelButtonLayout.getChildAt(0);
        cancelCertButton.setText(R.string.button_cancel);
        cancelCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestPasswordDialog.dismiss();
                getActivity().onBackPressed();
            }
        });

        // The two inflated single-button layouts are passed to the dialog as extra views next to
        // its password input template.
        mRequestPasswordDialog = new CustomDialog(getActivity(), 2, R.layout.template_dialog_password_input, new View[]{changeCertificateLayout, cancelButtonLayout});
        mRequestPasswordDialog.setTitle(R.string.certificate_password_dialog_title);
        mRequestPasswordDialog.setMessage(R.string.certificate_password);
        mRequestPasswordDialog.setFileName(file.getName());
        mRequestPasswordDialog.setCloseButtonLabel(R.string.sign);
        // Dismissing the dialog by cancel (for example with the back key) also leaves the
        // fragment.
        mRequestPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });
        // The sign button does not close the dialog by itself; it stays open until
        // fillCertificateInfo succeeds.
        mRequestPasswordDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mRequestPasswordDialog.toggleDataLoading(true);
                EditText passwordEditText = (EditText) mRequestPasswordDialog.findViewById(R.id.etPassword);
                password = passwordEditText.getText().toString();
                // An empty password stops the loader and shows an error, and the dialog stays open
                // for another try.
                if (password == null || password.equals("")) {
                    mRequestPasswordDialog.toggleDataLoading(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError), getActivity());
                } else if (password != null && !password.equals("")) {
                    // Hides the keyboard using the clicked button's window token before the
                    // certificate is checked.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // On success the detail area is revealed and the dialog is closed; on failure
                    // only the loader stops, so the user can retype the password or choose another
                    // file.
                    if (fillCertificateInfo()) {
                        mRequestPasswordDialog.toggleDataLoading(false);
                        makeInfoVisible();
                        mRequestPasswordDialog.dismiss();
                    } else {
                        mRequestPasswordDialog.toggleDataLoading(false);
                    }
                }
            }
        });

        mRequestPasswordDialog.show();
    }

    /**
     * Called after a successful password check; it needs the fragment's view to exist because it
     * uses getView().
     */
    private void makeInfoVisible() {
        getView().findViewById(R.id.scrollView).setBackgroundColor(getResources().getColor(R.color.white));
        getView().findViewById(R.id.linearLayoutContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Cancels pending network work and drops the password whenever the fragment stops being
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued Volley request tagged with servicePrefix, so their listeners do not
        // run after the fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(servicePrefix);
        // Blanked rather than set to null, so the equals checks in fillCertificateInfo do not
        // throw.
        password = "";
        file = null;
    }

    /**
     * Lets callers ask whether a certificate has passed fillCertificateInfo.
     */
    public boolean isCertificateInfoFilled() {
        return infoFilled;
    }
}
