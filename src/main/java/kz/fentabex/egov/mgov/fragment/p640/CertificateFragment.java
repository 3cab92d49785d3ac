/*
 * Lets the user pick an electronic-signature certificate file, unlock it with a password, check it
 * and sign an XML document that is then posted to the service, after which the request state
 * screen opens. On create, a saved certificate path opens the password dialog straight away; with
 * no saved file, the fragment asks for storage permissions and opens FileChooser, whose result
 * also leads to the password dialog. A confirmed password fills the certificate fields, and the
 * request button then runs signAndSend, whose success chain ends in showRequestState. The
 * password, certificate path and button states are shared fields; onStop clears the password and
 * cancels queued requests tagged with servicePrefix.
 */
package kz.fentabex.egov.mgov.fragment.p640;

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
import android.view.View.OnClickListener;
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
import kz.fentabex.egov.mgov.components.ButtonSignService.AppDetailsInterface;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.CustomDialog.OnCloseClickListener;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.FileChooser;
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
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

/**
 * Build instances through one of the newInstance factories, because onCreate, getActionBarTitle
 * and signAndSend all read getArguments() without a null check.
 */
public class CertificateFragment extends BaseFragment implements OnClickListener {

    /**
     * Request code for FileChooser, used by openEds and by the get-certificate button;
     * onActivityResult only reacts to this value.
     */
    private static final int CHOOSE_CERTIFICATE_ACTION = 100;

    private static final String EXTRA_XML_TIMESTAMP = MGovApplication.PACKAGE_NAME + ".extra.xml_timestamp";

    protected ButtonWithLoader getCertificateButton;  // кнопка "выбрать другой сетификат"
    protected ButtonWithLoader requestButton; // кнопка "отправить" - в конце выполнения алгоритма дергает процедуру подписи

    protected String certificatePath; // полный путь к сертификату
    protected String servicePrefix; // для отмены запросов

    protected String password; // пароль
    protected Certificate certificate; // сертификат

    protected boolean certificateInfoFilled; // заполнено ли текущее окно данными о сертификате

    /**
     * Holds the unsigned XML (its xml field) that signAndSend signs; read from the arguments in
     * onCreate.
     */
    private XmlTimestamp mXmlTimestamp;
    private TextView mIinTextView;
    private TextView mSurnameTextView;
    private TextView mNameTextView;
    private TextView mMiddleNameTextView;
    private TextView mExpireDateTextView;
    /**
     * Rebuilt on every parseCertificateFile call; the dialog's own button listeners reach it
     * through this field, so it must be assigned before show().
     */
    private CustomDialog mRequestPasswordDialog = null;
    private View mCertificateDetailContainer;
    /**
     * Read from the EXTRA_IS_PAYABLE argument; it is null when the fragment came from the
     * four-argument factory.
     */
    private AppDetails mAppDetails;

    /**
     * Stores null under EXTRA_IS_PAYABLE and sets no AppDetailsInterface, so signAndSend later
     * sends a body holding only the signed xml.
     */
    public static CertificateFragment newInstance(XmlTimestamp xmlTimestamp, String servicePrefix, String actionBarTitle, String userIin) {
        CertificateFragment fragment = new CertificateFragment();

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
     * The AppDetails object goes under the EXTRA_IS_PAYABLE key; tax structure, KNP and cost are
     * read back in signAndSend and handed to the interface together with the request body.
     */
    public static CertificateFragment newInstance(XmlTimestamp xmlTimestamp, String servicePrefix, String actionBarTitle, String userIin, AppDetails appDetails, AppDetailsInterface appDetailsInterface, TaxStructure taxStructure, Knp knp, float cost) {
        CertificateFragment fragment = new CertificateFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_XML_TIMESTAMP, xmlTimestamp);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        args.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle);
        args.putString(ExtrasUtils.EXTRA_USER_IIN, userIin);
        args.putSerializable(ExtrasUtils.EXTRA_IS_PAYABLE, appDetails);
        args.putSerializable(ExtrasUtils.EXTRA_TAX_STRUCTURE, taxStructure);
        args.putSerializable(ExtrasUtils.EXTRA_KNP, knp);
        args.putFloat(ExtrasUtils.EXTRA_COST, cost);

        fragment.setArguments(args);
        fragment.setAppDetailsInterface(appDetailsInterface);
        return fragment;
    }

    private void setAppDetailsInterface(AppDetailsInterface appDetailsInterface) {
        mAppDetailsInterface = appDetailsInterface;
    }

    /**
     * Set only by the second factory and held on this instance, not in the arguments bundle.
     */
    private AppDetailsInterface mAppDetailsInterface;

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
        mAppDetails = (AppDetails) getArguments().getSerializable(ExtrasUtils.EXTRA_IS_PAYABLE);
        // A saved path that points to an existing file skips the chooser and goes straight to the
        // password prompt.
        certificatePath = SharedPreferencesUtils.getCertificatePath(getActivity());

        file = new File(certificatePath);
        if (certificatePath != null && certificatePath.length() > 0 && file.exists()) {
            parseCertificateFile(file);
        } else {
            // Both read and write storage permissions must already be granted before the chooser
            // opens; otherwise they are requested first.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openEds();
            } else {
                // Request code 101 must match the check in onRequestPermissionsResult.
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
            }
        }
    }

    private void openEds() {
        Intent intent = new Intent(getActivity(), FileChooser.class);
        intent.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
        startActivityForResult(intent, CHOOSE_CERTIFICATE_ACTION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The current permission state is checked again instead of reading grantResults; if either
        // permission is still missing, nothing further happens here.
        if (requestCode == 101) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openEds();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The certificate detail views are looked up here and later filled by fillCertificateInfo.
        View rootView = inflater.inflate(R.layout.fragment_default_certificate_fragment, container, false);
        mCertificateDetailContainer = rootView.findViewById(R.id.certificate_detail_container);
        mIinTextView = (TextView) rootView.findViewById(R.id.iin_textview);
        mSurnameTextView = (TextView) rootView.findViewById(R.id.surname_textview);
        mNameTextView = (TextView) rootView.findViewById(R.id.name_textview);
        mMiddleNameTextView = (TextView) rootView.findViewById(R.id.middle_name_textview);
        mExpireDateTextView = (TextView) rootView.findViewById(R.id.expire_date_textview);
        getCertificateButton = (ButtonWithLoader) rootView.findViewById(R.id.get_certificate_button);
        getCertificateButton.setOnClickListener(this);

        requestButton = (ButtonWithLoader) rootView.findViewById(R.id.request_button);
        requestButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The header is shown only when the host is a BaseServiceActivity; other hosts are left
        // unchanged.
        if (getActivity() instanceof BaseServiceActivity) {
            ((BaseServiceActivity) getActivity()).showHeader(true);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.get_certificate_button: {

                    // Opens the same chooser as openEds, but with no permission check; the result
                    // comes back through onActivityResult.
                    Intent intent = new Intent(getActivity(), FileChooser.class);
                    intent.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
                    startActivityForResult(intent, CHOOSE_CERTIFICATE_ACTION);

                break;
            }

            case R.id.request_button: {
                // The password is cleared when the screen stops, so it is asked for again first.
                if ("".equals(password)) {
                    parseCertificateFile(new File(certificatePath));
                    break;
                }
                // The choose button stays disabled and the loader keeps spinning until an error
                // path or showRequestState's success resets them.
                getCertificateButton.setEnabled(false);
                requestButton.toggleLoader(true);
                signAndSend();
                break;
            }
        }
    }

    // оболочка вызова криптопровайдера с форматированием параметров для передачи на сервер
    /**
     * Оболочка для функции подписи xml-документа.
     */
    protected void signAndSend() {
        // подготавливаем данные для подписи
        String nonSignedXml = mXmlTimestamp.xml;
        // вызов
        try {
            // Signs with the saved certificate path and the password typed into the dialog; any
            // exception here or from the JSON calls ends in the catch block below.
            String signedXml = GlobalUtils.signXML(nonSignedXml, certificatePath, password);
            // оформление в соответствии с шаблоном
            JSONObject jsonBody = new JSONObject();
            // The request body starts as {"xml": signedXml}.
            jsonBody.put("xml", signedXml);

            if (mAppDetails != null) {
                // результат сравнения не используется
                mAppDetails.appType.equals("PAYABLE");
            }
            // The interface gets this same jsonBody object before it is posted, together with the
            // AppDetails and the tax, KNP and cost arguments; the body is then posted to the
            // send-jobless path of the services base URL, tagged with servicePrefix.
            if (mAppDetailsInterface != null) {
                mAppDetailsInterface.getFullJsonPost(jsonBody, mAppDetails, (TaxStructure)getArguments().getSerializable(ExtrasUtils.EXTRA_TAX_STRUCTURE), (Knp)getArguments().getSerializable(ExtrasUtils.EXTRA_KNP), getArguments().getFloat(ExtrasUtils.EXTRA_COST));
            }
            // отсылка на сервер
            CertificateData.sendSignedXML(getActivity(), jsonBody, servicePrefix, UrlEnum.SERVICES_BASE_PATH.get() + "/P6.40/rest/app/send-jobless", new Response.Listener<RequestNumber>() {
                @Override

                public void onResponse(final RequestNumber requestNumber) {
                    // The request number returned by the server is passed on to fetch that
                    // request's state.
                    String number = requestNumber.getRequestNumber();
                    showRequestState(number);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On an HTTP error the buttons are restored, and closing the error dialog
                    // leaves this screen through onBackPressed.
                    getCertificateButton.setEnabled(true);
                    requestButton.toggleLoader(false);
                    GlobalUtils.handleHttpError(getActivity(), error, new OnCloseClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        }
                    });
                }

            });
        } catch (Exception e) {
            // Signing or body-building failed, so the buttons are restored before the error dialog
            // is shown; closing it also goes back.
            getCertificateButton.setEnabled(true);
            requestButton.toggleLoader(false);
            GlobalUtils.showErrorDialog(getString(R.string.error_sign_certificate), getActivity(), new OnCloseClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                getActivity().onBackPressed();
                }
            });
        }
    }

    protected void showRequestState(final String requestNumber) {
        // The state request is tagged with servicePrefix, so onStop can cancel it; on success the
        // returned RequestState itself is not read, and success only triggers navigation.
        ServiceRequestData.getState(getActivity(), servicePrefix, requestNumber, new Response.Listener<RequestState>() {

            @Override
            public void onResponse(RequestState requestState) {
                getCertificateButton.setEnabled(true);
                requestButton.toggleLoader(false);
                RequestFragment requestFragment = RequestFragment.newInstance(requestNumber);

                // Replaces the fragment in R.id.container and adds the change to the back stack,
                // so pressing back returns to this screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, requestFragment).addToBackStack(null).commit();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getCertificateButton.setEnabled(true);
                requestButton.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error, new OnCloseClickListener() {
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
     * Заполняем данные на фрагменте
     */
    private boolean fillCertificateInfo() {
        // Returns false without any dialog when no path or password is set; the caller then only
        // stops the dialog's loading state.
        if (certificatePath.equals("") || password.equals(""))
            return false;

        // A null result, for example from a wrong password, also returns false with no message, so
        // the password dialog stays open for another try.
        certificate = CertificateUtils.getCertificateData(getActivity(), certificatePath, password);
        if (certificate == null) {
            return false;
        }

        // The checks run in a fixed order: X.509 validity, then IIN against the EXTRA_USER_IIN
        // argument, then fitness for signing; the first failure shows its own alert and stops.
        if (!certificate.isValid509Certificate()) {
            CustomDialog dialog = new CustomDialog(getActivity(), 2);
            dialog.setTitle(R.string.title_alert);
            dialog.setMessage(R.string.invalid_certificate);
            dialog.show();
            return false;
        }

        if (!certificate.checkIIN(getArguments().getString(ExtrasUtils.EXTRA_USER_IIN))) {
            CustomDialog dialog = new CustomDialog(getActivity(), 2);
            dialog.setTitle(R.string.title_alert);
            dialog.setMessage(R.string.wrong_iin);
            dialog.show();
            return false;
        }

        if (!certificate.isValidForSigning()) {
            CustomDialog dialog = new CustomDialog(getActivity(), 2);
            dialog.setTitle(R.string.title_alert);
            dialog.setMessage(R.string.certificate_invalid_for_signing);
            dialog.show();
            return false;
        }

        // The fields are filled only after all three checks pass.
        mIinTextView.setText(certificate.getSubjectIIN());
        mSurnameTextView.setText(certificate.getSubjectSurname());
        mNameTextView.setText(certificate.getSubjectCN());
        mMiddleNameTextView.setText(certificate.getSubjectFatherName());
        mExpireDateTextView.setText(certificate.getExpirationDateAsString());
        mCertificateDetailContainer.setVisibility(View.VISIBLE);

        // Set only on success and not reset anywhere else in this class; isCertificateInfoFilled
        // reports it.
        certificateInfoFilled = true;

        return true;
    }

    /**
     * Обработчик результата выбора файла сертификата
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (CHOOSE_CERTIFICATE_ACTION == requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                // The chosen path is saved, so the next onCreate finds it and shows the password
                // dialog without opening the chooser.
                certificatePath = data.getStringExtra("FilePath");
                SharedPreferencesUtils.setCertificatePath(getActivity(), certificatePath);
                // The password prompt is then shown for the newly chosen file.
                parseCertificateFile(new File(certificatePath));
            } else {
                // выбор был отменен
                getActivity().onBackPressed();
            }
        }
    }

    private void parseCertificateFile(File file) {
        // The dialog gets two extra button rows, "choose another certificate" and "cancel", each
        // inflated from the single_button layout whose first child is the button.
        LinearLayout chooseCertificateLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.single_button, null);
        ButtonWithLoader buttonChooseCertificate = (ButtonWithLoader) chooseCertificateLayout.getChildAt(0);
        buttonChooseCertificate.setText(R.string.choose_another_certificate);
        buttonChooseCertificate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the dialog is closed, the chooser is started through the main
                // button, and then the stored path is cleared, so a later onCreate cannot reopen
                // the old file.
                mRequestPasswordDialog.dismiss();
                getCertificateButton.performClick();
                SharedPreferencesUtils.setCertificatePath(getActivity(), "");
            }
        });

        LinearLayout cancelButtonLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.single_button, null);
        ButtonWithLoader buttonCancel = (ButtonWithLoader) cancelButtonLayout.getChildAt(0);
        buttonCancel.setText(R.string.button_cancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestPasswordDialog.dismiss();
                // Cancelling the password prompt leaves the screen as well.
                getActivity().onBackPressed();
            }
        });

        // Uses the password-input template; the etPassword field read on confirm comes from it.
        mRequestPasswordDialog = new CustomDialog(getActivity(), 2, R.layout.template_dialog_password_input, new View[] {chooseCertificateLayout, cancelButtonLayout});
        mRequestPasswordDialog.setTitle(R.string.certificate_password_dialog_title);
        mRequestPasswordDialog.setMessage(R.string.certificate_password);
        mRequestPasswordDialog.setFileName(file.getName());
        // The close button, labelled "sign", acts as the confirm action, and its listener is set
        // below.
        mRequestPasswordDialog.setCloseButtonLabel(R.string.sign);
        // Dismissing the dialog by back or by touching outside also leaves the screen.
        mRequestPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });
        mRequestPasswordDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is switched on first and switched off again on every branch below.
                mRequestPasswordDialog.toggleDataLoading(true);
                EditText et = (EditText) mRequestPasswordDialog.findViewById(R.id.etPassword);
                // The typed text becomes the shared password used later by signAndSend; an empty
                // entry only shows an error, and the dialog stays open.
                password = et.getText().toString();
                if(password == null || password.equals("")){
                    mRequestPasswordDialog.toggleDataLoading(false);
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError), getActivity());
                } else if (password != null && !password.equals("")) {
                    // The keyboard is hidden before the certificate is checked, so any alert
                    // dialog it raises is not covered.
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // On success the detail area is shown and the dialog closes; on failure the
                    // dialog stays so the user can retry or choose another file.
                    if (fillCertificateInfo()){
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

    private void makeInfoVisible(){
        // Turns the scroll view white and reveals linearLayoutContainer; it relies on getView(),
        // so the fragment's view must already exist.
        getView().findViewById(R.id.scrollView).setBackgroundColor(getResources().getColor(R.color.white));
        getView().findViewById(R.id.linearLayoutContainer).setVisibility(View.VISIBLE);
    }
    /**
     * Assigned in onCreate and cleared in onStop.
     */
    private File file;

    @Override
    public void onStop() {
        super.onStop();

        // Cancels every queued request tagged with servicePrefix, both the send and the state
        // query, so their callbacks do not reach a stopped fragment.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(servicePrefix);
        getCertificateButton.setEnabled(true);
        requestButton.toggleLoader(false);
        // Clearing the password to "" makes the next request-button tap show the password dialog
        // again before anything is signed.
        password = "";
        file = null;

    }

    /**
     * Reports whether fillCertificateInfo has succeeded at least once on this instance.
     */
    public boolean isCertificateInfoFilled(){
        return certificateInfoFilled;
    }
}
