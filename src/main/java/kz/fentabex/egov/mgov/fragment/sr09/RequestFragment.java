/*
 * Builds and submits a signed request: the user fills in address, email, phone, a recipient picked
 * from a server list and free text, then attaches up to six files. Each file is posted by
 * UploadFile. The server returns a hash XML, which is signed with a chosen certificate and posted
 * by UploadHashedFile, and the pair of returned ids goes into uploadedFiles. Continue fetches the
 * request XML through CertificateData.getXML and signs it in signServiceXml. The form parameters
 * plus the signature go to sendEdsEsc, and the returned request number's state opens
 * DefaultServicePayDetailFragment. changeViewState locks the form during every asynchronous step,
 * and each success or failure path unlocks it again.
 */
package kz.fentabex.egov.mgov.fragment.sr09;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.fragment.FileChooser;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.CertificateData;
import kz.fentabex.egov.mgov.logic.CitizenData;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.CurrentUser;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.GovParticipant;
import kz.fentabex.egov.mgov.model.RequestNumber;
import kz.fentabex.egov.mgov.model.RequestState;
import kz.fentabex.egov.mgov.model.XmlTimestamp;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own TextWatcher for the contents field and as the click listener for the Add file
 * and Continue buttons; the phone field uses the separate mPhoneTextWatcher.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener {

    //---Members---\\
    private ProgressBar mProgressBarGetName;
    private TextView mFullName;
    private MGOVPicker mRecipientPicker;
    private EditText mAddressEditText;
    private EditText mEmailEditText;
    private EditText mPhoneEditText;
    private EditText mContentsEditText;
    private ButtonWithLoader mAddFileButton;
    private LinearLayout mFilesLayout;
    private ButtonWithLoader mContinueButton;
    private CustomDialog mRecipientDialog;


    /**
     * Accepts only the display format of four digits in brackets, a space and three dash-separated
     * pairs, for example "(7012) 34-56-78"; the plain string "7012345678" fails. Checked both when
     * enabling Continue and again when it is clicked.
     */
    private final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$");

    //---Members---\\
    //---Vars---\\
    private static final int RESULT_CODE_FILE = 20;
    /**
     * Request codes for the three FileChooser launches, told apart in onActivityResult: attachment
     * choice, certificate for a file hash, certificate for the request XML.
     */
    private static final int RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING = 30;
    private static final int RESULT_CERTIFICATE_PATH_FOR_SIGNING = 40;
    /**
     * Files in the order added. Index i here matches index i in mRemoveButtonList, and removeFile
     * drops layout child i+1, so mFilesLayout is expected to hold one view ahead of the file rows.
     */
    private ArrayList<File> mFilesToSend;
    private TextView emptyList;
    /**
     * Keys are the documentId from the plain upload, values the documentId returned for the signed
     * hash. An entry appears only after UploadHashedFile succeeds, and getSignParameters turns
     * every entry into one element of "files".
     */
    private HashMap<String, String> uploadedFiles = new HashMap<>(); // hashed files mapped with simple files

    /**
     * Each successful UploadFile overwrites all three, so only the most recently uploaded file can
     * be handed to UploadHashedFile.
     */
    private String mLastUploadedFileName = ""; // file name of uploaded file
    private String mLastUploadedFileId = ""; // file id of uploaded file (simple type)
    private String mLastUploadedFileXml = ""; // hash xml file to be signed
    /**
     * esedoId of the chosen participant; 0 means nothing chosen yet, which keeps validateForm from
     * enabling Continue.
     */
    private int mCorrespondentId = 0;
    /**
     * Filled from the getXML response and signed into signedXml. While signedXml is empty,
     * getSignParameters sends JSON null for it.
     */
    private String unsignedXml = "";
    private String signedXml = "";
    /**
     * Both are kept after the first choice, so a later Continue skips the chooser when both are
     * non-empty. The file-signing path sets them too, and signServiceXml clears the password when
     * signing throws, so the next attempt asks again.
     */
    private String mCertificatePassword = "";
    private String mCertificatePath = "";
    private UploadFile mUploadFileTask;
    private UploadHashedFile mUploadHashedFileTask;
    private ArrayList<ImageView> mRemoveButtonList = new ArrayList<>();
    /**
     * Last value passed to changeViewState, so remove buttons created later and the Continue
     * enable in addFile follow the current lock.
     */
    private boolean mViewState = true;
    /**
     * Cached result of validateForm, so unlocking the form re-enables Continue only when the form
     * was valid.
     */
    private boolean isContinueEnabled = false;
    //---Vars---\\


    public static RequestFragment newInstance(Bundle bundleArguments) {
        // Arguments go through setArguments so the framework can restore them when it recreates
        // the fragment.
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundleArguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before inflation so the picker can bind to it now; its items are filled only
        // when the participant list arrives in onViewCreated.
        mRecipientDialog = new CustomDialog(getActivity(), 2);
        View view = inflater.inflate(R.layout.fragment_service_sr_09_request, container, false);
        mProgressBarGetName = (ProgressBar) view.findViewById(R.id.progressBarGetName);
        mFilesLayout = (LinearLayout) view.findViewById(R.id.linearLayoutsFiles);
        emptyList = (TextView) view.findViewById(R.id.emptyList);

        mFullName = (TextView) view.findViewById(R.id.full_name);
        mAddressEditText = (EditText) view.findViewById(R.id.address_edittext);
        mEmailEditText = (EditText) view.findViewById(R.id.editTextEmail);
        mPhoneEditText = (EditText) view.findViewById(R.id.editTextPhone);
        mContentsEditText = (EditText) view.findViewById(R.id.editTextContents);
        mAddFileButton = (ButtonWithLoader) view.findViewById(R.id.add_file);
        mAddFileButton.setOnClickListener(this);
        mContinueButton = (ButtonWithLoader) view.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);
        mRecipientPicker = (MGOVPicker) view.findViewById(R.id.recipient_picker);
        mRecipientPicker.bindDialog(mRecipientDialog);

        // Must exist before validateForm below, which checks whether it is empty.
        mFilesToSend = new ArrayList<>();

        mContentsEditText.addTextChangedListener(this);
        // With no files and no recipient yet this always leaves Continue disabled.
        validateForm();
        String msisdn = SharedPreferencesUtils.getMsisdn(getActivity());
        // The stored number is set in display format here; mPhoneTextWatcher is attached only in
        // onResume, so this setText does not run it.
        mPhoneEditText.setText(GlobalUtils.phonePlainText2REGEX(msisdn));
        updateCurrentUser();
        return view;
    }

    /**
     * Shows the spinner in place of the name until the server answers; on an error the name is
     * built from the stored first and last names instead.
     */
    private void updateCurrentUser() {
        mProgressBarGetName.setVisibility(View.VISIBLE);
        mFullName.setVisibility(View.GONE);
        mFullName.setText("");
        UserData.getCurrentUser(getActivity(), getServicePrefix(), new Response.Listener<CurrentUser>() {
            @Override
            public void onResponse(CurrentUser user) {
                mFullName.setText(user.fullName);
                mProgressBarGetName.setVisibility(View.GONE);
                mFullName.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mFullName.setText(SharedPreferencesUtils.getFirstName(getActivity()) + " " + SharedPreferencesUtils.getLastName(getActivity()));
                mProgressBarGetName.setVisibility(View.GONE);
                mFullName.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CitizenData.getEmail(getActivity(), new Response.Listener<EmailModel>() {
            @Override
            public void onResponse(EmailModel emailModel) {
                // Only response code 100 fills the email field; any other code leaves it as it is.
                if(emailModel.responseInfo.code != 100) return;
                mEmailEditText.setText(emailModel.contact.value);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

        // The picker stays as the layout left it until participants arrive, then is enabled;
        // picking one stores its esedoId and revalidates, because the recipient is part of the
        // Continue condition.
        DictionaryData.getParticipants(getActivity(), getServicePrefix(), new Response.Listener<GovParticipant[]>() {
            @Override
            public void onResponse(final GovParticipant[] participants) {
                mRecipientPicker.setEnabled(true);
                mRecipientDialog.setItems(participants, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mRecipientPicker.setText(participants[position].toString());
                        mCorrespondentId = participants[position].esedoId;
                        validateForm();
                        mRecipientDialog.dismiss();
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detached before the view goes away so later text events cannot reach validateForm on a
        // destroyed view.
        mContentsEditText.removeTextChangedListener(this);
        super.onDestroyView();

        // Cancels queued Volley requests tagged with this service prefix, so their listeners do
        // not touch views that no longer exist.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());

        // With cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so the upload
        // callbacks below will not run on a torn-down fragment.
        if (mUploadFileTask != null && !mUploadFileTask.isCancelled()) {
            mUploadFileTask.cancel(true);
        }

        if (mUploadHashedFileTask != null && !mUploadHashedFileTask.isCancelled()) {
            mUploadHashedFileTask.cancel(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The phone watcher is attached only while resumed and removed in onPause, pairing each
        // add with one remove.
        mPhoneEditText.removeTextChangedListener(mPhoneTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPhoneEditText.addTextChangedListener(mPhoneTextWatcher);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_09.get();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button:

                // The phone is rechecked on click because only this field's format is validated
                // before the network chain starts.
                if (!phoneNumberValidation.matches(mPhoneEditText.getText().toString())) {
                    GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_contract_form_k1003), getActivity());
                    return;
                }

                // Locks the form for the whole chain getXML, sign, sendEdsEsc, getState; each
                // error branch below unlocks it and stops the loader.
                changeViewState(false);
                mContinueButton.toggleLoader(true);
                CertificateData.getXML(getActivity(),
                        getSignParameters(), getServicePrefix(),
                        new Response.Listener<XmlTimestamp>() {
                            @Override
                            public void onResponse(XmlTimestamp response) {

                                unsignedXml = response.xml;

                                // Reuses the certificate and password from an earlier signing when
                                // both are set; otherwise the chooser result continues in
                                // onActivityResult under RESULT_CERTIFICATE_PATH_FOR_SIGNING.
                                if (mCertificatePath.equals("") || mCertificatePassword.equals("")) {
                                    Intent intent = new Intent(getActivity(), FileChooser.class);
                                    startActivityForResult(intent, RESULT_CERTIFICATE_PATH_FOR_SIGNING);

                                    Toast.makeText(getActivity(), R.string.choose_certificate_to_sign, Toast.LENGTH_LONG).show();
                                } else {
                                    signServiceXml();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        changeViewState(true);
                        mContinueButton.toggleLoader(false);
                        // A 404 gets its own service-unavailable message; every other failure goes
                        // to the shared HTTP error handler.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            GlobalUtils.showErrorDialog(getString(R.string.service_temporarily_unavailable), getActivity());
                        } else {
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                });
                break;
            case R.id.add_file:

                // The form stays locked and the loader spinning until onActivityResult handles the
                // chooser result, whether OK or cancelled.
                changeViewState(false);

                mAddFileButton.toggleLoader(true);

                Intent intentAddFile = new Intent(getActivity(), FileChooser.class);
                // Only this chooser launch sets EXTRA_ALL_FILES; the certificate choosers omit it.
                intentAddFile.putExtra(ExtrasUtils.EXTRA_ALL_FILES, true);

                startActivityForResult(intentAddFile, RESULT_CODE_FILE);
                break;
        }
    }


    /**
     * Enables or disables every input and remove button together and records the state in
     * mViewState.
     */
    private void changeViewState(boolean state) {
        mViewState = state;

        mAddressEditText.setEnabled(state);
        mEmailEditText.setEnabled(state);
        mPhoneEditText.setEnabled(state);
        mRecipientPicker.setEnabled(state);
        mContentsEditText.setEnabled(state);
        mAddFileButton.setEnabled(state);

        // Continue is touched only when the form was last found valid; an invalid form is already
        // disabled by validateForm and stays so after unlocking.
        if (isContinueEnabled)
            mContinueButton.setEnabled(state);

        for (ImageView img : mRemoveButtonList) {
            img.setEnabled(state);
        }
    }

    /**
     * Keeps the phone field in the bracketed display format as the user edits it and revalidates
     * on every change.
     */
    private TextWatcher mPhoneTextWatcher = new TextWatcher() {
        int lengthBeforeChange = 0;
        private int mVerifChanges;

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            validateForm();
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            // The length before the edit lets GlobalUtils.inputPhonePretty tell typing from
            // deleting.
            lengthBeforeChange = mPhoneEditText.getText().toString().length();
            // after is the number of characters being inserted, for example 10 when a bare
            // ten-digit number is pasted.
            mVerifChanges = after;
        }

        @Override
        public void afterTextChanged(Editable e) {
            String phoneTo = mPhoneEditText.getText().toString();
            // Detached during its own edit so the setText or Editable change below does not call
            // this watcher again.
            mPhoneEditText.removeTextChangedListener(mPhoneTextWatcher);
            // Any insertion of three or more characters, such as a paste, reformats the whole
            // text; typing one or two characters goes through inputPhonePretty on the Editable.
            if (mVerifChanges == 10 || mVerifChanges > 2) {
                mPhoneEditText.setText(GlobalUtils.phonePlainText2REGEX(phoneTo));
            } else {
                GlobalUtils.inputPhonePretty(phoneTo, e, lengthBeforeChange);
            }
            mPhoneEditText.addTextChangedListener(mPhoneTextWatcher);

            validateForm();
        }
    };

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped; a JSON reply parses the same either way. A read error is rethrown unchecked, and
     * the stream is closed in every case.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Finds the first file with this name and removes the same index from the file list, the
     * remove buttons and the layout, keeping the three in step. The count drops below six, so Add
     * is re-enabled; with no files left the empty hint returns and Continue is disabled.
     */
    private void removeFile(String fileName) {
        int position = 0;
        for (File f : mFilesToSend) {
            if (f.getName().equals(fileName))
                break;
            position += 1;
        }
        mFilesToSend.remove(position);
        mRemoveButtonList.remove(position);
        mFilesLayout.removeViewAt(position + 1);
        mAddFileButton.setEnabled(true);
        if (mFilesToSend.size() == 0) {
            emptyList.setVisibility(View.VISIBLE);
            mContinueButton.setEnabled(false);
            isContinueEnabled = false;
        }
    }

    /**
     * Compares absolute paths, so two files with the same name in different folders are both
     * accepted.
     */
    private boolean fileExists(File file) {
        boolean ret = false;
        for (File f : mFilesToSend) {
            if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return ret;
    }

    /**
     * Appends a row with the file name and a close icon, then records the file. The icon is
     * created hidden, and its click removes the file by name.
     */
    private void addFile(File file) {
        if (fileExists(file)) {
            Toast.makeText(getActivity(), getString(R.string.file_already_exists), Toast.LENGTH_LONG).show();
        } else {
            final LinearLayout layout = new LinearLayout(getActivity());
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);
            layout.setPadding(10, 10, 10, 10);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            TextView fileName = new TextView(getActivity());
            TableLayout.LayoutParams paramsTextView = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    1.0f);
            fileName.setLayoutParams(paramsTextView);
            fileName.setText(file.getName());

            ImageView img = new ImageView(getActivity());
            // A row added while the form is locked gets a disabled remove button, matching the
            // other controls.
            img.setEnabled(mViewState);
            img.setImageResource(R.drawable.close);
            img.setPadding(10, 10, 10, 10);
            img.setVisibility(View.GONE);

            // Captured as a final local because the anonymous listener below needs it.
            final String fileToDelete = file.getName();
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFile(fileToDelete);
                }
            });

            mRemoveButtonList.add(img);

            layout.addView(fileName);
            layout.addView(img);
            mFilesLayout.addView(layout);
            mFilesToSend.add(file);
            emptyList.setVisibility(View.GONE);
            validateForm();
            // addFile runs while the form is still locked from the Add click, so mViewState is
            // false and Continue stays off until unlocking, even when the form is now valid.
            mContinueButton.setEnabled(isContinueEnabled && mViewState);
            // Six files is the limit; removeFile re-enables the button.
            if (mFilesToSend.size() == 6) {
                mAddFileButton.setEnabled(false);
            }
        }
    }


    /**
     * Only afterTextChanged is used for the contents field; these two callbacks are required by
     * TextWatcher and do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Revalidates on contents edits, although the contents themselves are not part of the
        // Continue condition.
        validateForm();
    }

    /**
     * Continue needs a non-blank email, at least one file, a chosen recipient and a phone matching
     * the pattern; address and contents are not checked. For example, email "a@b", one file,
     * esedoId 5 and "(7012) 34-56-78" enable it, and clearing the email disables it.
     */
    private void validateForm() {
        mContinueButton.setEnabled(false);
        mContinueButton.setEnabled(mEmailEditText.getText().toString().trim().length() > 0 &&
                mFilesToSend.isEmpty() == false && mCorrespondentId > 0 && phoneNumberValidation.matches(mPhoneEditText.getText().toString()));
        // Read back from the button so the cache holds exactly what validateForm just set.
        isContinueEnabled = mContinueButton.isEnabled();
    }


    /**
     * True when the text is empty after trimming, so "   " counts as empty.
     */
    private boolean isEmpty(TextView textView) {
        return textView.getText().toString().trim().equals("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE_FILE:

                    // Only files under 5,000,000 bytes are uploaded; File.length returns 0 for a
                    // path that does not exist, so such a path passes this check.
                    if (new File((data.getStringExtra("FilePath"))).length() < 5000000) {
                        if (fileExists(new File(data.getStringExtra("FilePath")))) {
                            Toast.makeText(getActivity(), getString(R.string.file_already_exists), Toast.LENGTH_LONG).show();
                            changeViewState(true);
                            mAddFileButton.toggleLoader(false);
                            break;
                        }
                        // The task starts before addFile, but onPostExecute runs on the main
                        // thread only after this method returns, so the row exists by then and
                        // "last file" in the failure paths means this file.
                        mUploadFileTask = new UploadFile(data.getStringExtra("FilePath"));
                        mUploadFileTask.execute();

                        addFile(new File((data.getStringExtra("FilePath"))));
                    } else {
                        changeViewState(true);
                        mAddFileButton.toggleLoader(false);
                        GlobalUtils.showErrorDialog(getString(R.string.error_file_size), getActivity());
                    }
                    break;
                case RESULT_CERTIFICATE_PATH_FOR_SIGNING:
                    // Stores the certificate for the request XML; the password dialog follows, and
                    // signing runs only once a non-empty password is entered.
                    mCertificatePath = data.getStringExtra("FilePath");

                    final CustomDialog dialog = new CustomDialog(getActivity(), 2, R.layout.template_dialog_password_input);
                    dialog.setTitle(R.string.certificate_password_dialog_title);
                    dialog.setMessage(R.string.certificate_password);
                    dialog.setCloseButtonLabel(R.string.sign);
                    dialog.setOnCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty password shows an error and returns, leaving the dialog
                            // open for another try.
                            dialog.toggleDataLoading(true);

                            EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);
                            mCertificatePassword = etPassword.getText().toString();
                            if (mCertificatePassword == null || mCertificatePassword.equals("")) {
                                dialog.toggleDataLoading(false);
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError), getActivity());
                                return;
                            } else {
                                if (mCertificatePassword == null || mCertificatePassword.equals(""))
                                    return;
                                else {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                            }
                            // Signs on the main thread before dismissing; signServiceXml handles
                            // its own failures and unlocks the form.
                            signServiceXml();
                            dialog.dismiss();
                            dialog.toggleDataLoading(false);
                        }
                    });
                    // Closing the dialog without signing unlocks the form and stops the Continue
                    // loader.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            changeViewState(true);
                            mContinueButton.toggleLoader(false);
                        }
                    });
                    dialog.show();
                    break;
                case RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING:
                    // Same password dialog as above, but on success it starts UploadHashedFile for
                    // the most recently uploaded file instead of signing the request.
                    mCertificatePath = data.getStringExtra("FilePath");
                    final CustomDialog dialog1 = new CustomDialog(getActivity(), 2, R.layout.template_dialog_password_input);
                    dialog1.setTitle(R.string.certificate_password_dialog_title);
                    dialog1.setMessage(R.string.certificate_password);
                    dialog1.setCloseButtonLabel(R.string.sign);
                    dialog1.setOnCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.toggleDataLoading(true);

                            EditText etPassword = (EditText) dialog1.findViewById(R.id.etPassword);
                            mCertificatePassword = etPassword.getText().toString();
                            if (mCertificatePassword == null || mCertificatePassword.equals("")) {
                                dialog1.toggleDataLoading(false);
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError), getActivity());
                                return;
                            } else {
                                if (mCertificatePassword == null || mCertificatePassword.equals(""))
                                    return;
                                else {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                            }
                            // The hash XML is signed inside the task's background work, using the
                            // certificate path and password stored just above.
                            mUploadHashedFileTask = new UploadHashedFile(mLastUploadedFileXml, mLastUploadedFileName, mLastUploadedFileId);
                            mUploadHashedFileTask.execute();
                            dialog1.dismiss();
                            dialog1.toggleDataLoading(false);
                        }
                    });
                    // Cancelling unlocks the form and stops the Add loader; the file row added
                    // earlier stays in the list.
                    dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            changeViewState(true);
                            mAddFileButton.toggleLoader(false);
                        }
                    });
                    dialog1.show();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Each cancelled chooser unlocks the form and stops the loader of the button that
            // started it.
            if (requestCode == RESULT_CERTIFICATE_PATH_FOR_SIGNING) {
                changeViewState(true);
                mContinueButton.toggleLoader(false);
            } else if (requestCode == RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING) {
                // The file was already uploaded in plain form, so declining to sign removes its
                // pending id and the last row, which is the file just added.
                uploadedFiles.remove(mLastUploadedFileId);
                removeFile(mFilesToSend.get(mFilesToSend.size() - 1).getName());
                changeViewState(true);
                mAddFileButton.toggleLoader(false);
            } else if (requestCode == RESULT_CODE_FILE) {
                changeViewState(true);
                mAddFileButton.toggleLoader(false);
            }
        }
    }

    /**
     * Any exception from signing is treated as a wrong password: the password is cleared, so the
     * next Continue reopens the chooser. On success getSignParameters now carries the signature to
     * sendEdsEsc, and the returned request number is used to fetch its state.
     */
    private void signServiceXml() {
        try {
            signedXml = GlobalUtils.signXML(unsignedXml, mCertificatePath, mCertificatePassword);
        } catch (Exception e) {
            e.printStackTrace();
            mCertificatePassword = "";
            changeViewState(true);
            mContinueButton.toggleLoader(false);
            showErrorDialog(getString(R.string.certificatePassError));
            return;
        }

        CertificateData.sendEdsEsc(getActivity(), getSignParameters(), getServicePrefix(), new Response.Listener<RequestNumber>() {
            @Override
            public void onResponse(RequestNumber response) {
                final String requestNumber = response.requestNumber;
                ServiceRequestData.getState(getActivity(), getServicePrefix(), response.requestNumber, new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState states) {
                        changeViewState(true);
                        // The next screen replaces this one on the back stack, so Back returns to
                        // the filled form.
                        DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance(states, requestNumber, getServicePrefix());
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        changeViewState(true);
                        mContinueButton.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                changeViewState(true);
                mContinueButton.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Collects the form and signing data into the JSON body sent both to getXML and to sendEdsEsc;
     * the same fields go into both calls, with signedXml filled only in the second.
     */
    private JSONObject getSignParameters() {
        JSONObject object = new JSONObject();

        try {
            object.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            object.put("address", mAddressEditText.getText().toString());
            object.put("correspondentId", mCorrespondentId);
            object.put("documentType", 0);
            object.put("email", mEmailEditText.getText().toString());
            // Only the digits are sent, so "(7012) 34-56-78" becomes "7012345678".
            object.put("phone", mPhoneEditText.getText().toString().replaceAll("[^0-9]", ""));
            // In org.json, put with a null value removes the key, so juridicalInternalNumber is
            // left out of the body.
            object.put("juridicalInternalNumber", null);
            object.put("juridicalInternalDate", 1419483573582L);
            object.put("summary", mContentsEditText.getText().toString());
            if (signedXml.equals(""))
                object.put("signedXml", JSONObject.NULL);
            else
                object.put("signedXml", signedXml);

            JSONArray jsonArray = new JSONArray();
            // One element per signed file; HashMap iteration order is unspecified, so the order of
            // "files" may differ from the order the files were added.
            for (String key : uploadedFiles.keySet()) {
                JSONObject subObj = new JSONObject();
                subObj.put("fileIdentifier", key);
                subObj.put("singFileIdentifier", uploadedFiles.get(key));
                jsonArray.put(subObj);
            }

            object.put("files", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Posts one attachment as multipart form data with a file part and a document-name part.
     * Returns the raw reply, or an empty string on any exception, which onPostExecute treats as
     * failure.
     */
    class UploadFile extends AsyncTask<Void, Void, String> {

        private String filepath;
        private String fileName;

        public UploadFile(String willBeUploaded) {
            filepath = willBeUploaded;
        }

        @Override
        protected String doInBackground(Void... params) {

            // The session token is used both as the multipart boundary and as the
            // X-Egov-Mobile-Sso header value.
            final String token = SharedPreferencesUtils.getToken(getActivity());
            FileInputStream fis = null;
            DataOutputStream outputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                File file = new File(filepath);
                fileName = file.getName();
                Log.v("upload file name", fileName);
                fis = new FileInputStream(file);

                URL url = new URL(UrlEnum.SERVICES_BASE_PATH.get() + "/SR.09/rest/documents/upload");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("code", SecurityUtils.encryptIin(getActivity()));
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + token);
                urlConnection.setRequestProperty("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(getActivity()));

                outputStream = new DataOutputStream(urlConnection.getOutputStream());

                // Upload POST Data
                outputStream.writeBytes("--" + token + "\r\n");

                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"" + "\r\n");
                outputStream.writeBytes("Content-Type: application/octet-stream" + "\r\n");
                outputStream.writeBytes("\r\n");

                // Copies in chunks of at most 1 MiB sized by available(). For example, 2,500,000
                // bytes go out as 1,048,576, 1,048,576 and 402,848; then available() is 0, read
                // returns 0 and the loop ends.
                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(fis.available(), maxBufferSize);

                byte[] buffer = new byte[bufferSize];
                int bytesRead = fis.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bufferSize = Math.min(fis.available(), maxBufferSize);
                    bytesRead = fis.read(buffer, 0, bufferSize);
                }

                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + token + "\r\n");

                outputStream.writeBytes("Content-Disposition: form-data; name=\"document-name\"" + "\r\n");
                outputStream.writeBytes("Content-Type: text/plain" + "\r\n");
                outputStream.writeBytes("\r\n");

                // The name is written as UTF-8 bytes because writeBytes keeps only the low byte of
                // each char and would corrupt non-Latin names.
                outputStream.write(fileName.getBytes("UTF-8"));

                outputStream.writeBytes("\r\n");

                // The boundary followed by "--" closes the multipart body.
                outputStream.writeBytes("--" + token + "--" + "\r\n");

                // Read Server Response
                InputStream inputStream = urlConnection.getInputStream();
                // The whole reply is read before the streams are closed.
                String response = convertStreamToString(inputStream);

                fis.close();
                inputStream.close();
                outputStream.flush();
                outputStream.close();

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Disconnects on every path, including failures.
                if (urlConnection != null) urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.equals("")) {
                Log.v("file upload result", result);
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(result).getAsJsonObject();
                // hashXml is what the user signs next and documentId becomes the map key once
                // signing succeeds; the certificate chooser always opens here, even when a
                // certificate was chosen before.
                mLastUploadedFileXml = obj.get("hashXml").getAsString();
                mLastUploadedFileId = obj.get("documentId").getAsString();
                mLastUploadedFileName = fileName;
                Intent intent = new Intent(getActivity(), FileChooser.class);
                startActivityForResult(intent, RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING);
                Toast.makeText(getActivity(), R.string.choose_certificate_to_sign, Toast.LENGTH_LONG).show();
            } else {
                Log.v("fail to upload file", "");
                // Upload failure drops the row addFile added right after this task started.
                removeFile(mFilesToSend.get(mFilesToSend.size() - 1).getName());
                changeViewState(true);
                mAddFileButton.toggleLoader(false);
            }
        }
    }

    /**
     * Signs the server's hash XML with the stored certificate in the background and posts it in
     * the same multipart shape to the hashed-file endpoint. On success it records the new
     * documentId under the plain file's id in uploadedFiles.
     */
    class UploadHashedFile extends AsyncTask<Void, Void, String> {

        String hashedXml;
        String documentName;
        int bytesRead = 0;
        /**
         * Plain upload id captured when the task is built, so later uploads overwriting
         * mLastUploadedFileId do not change which entry this task fills.
         */
        private String fileId;

        public UploadHashedFile(String hashedXml, String documentName, String fileId) {
            super();

            this.hashedXml = hashedXml;
            this.documentName = documentName;
            this.fileId = fileId;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";

            final String token = SharedPreferencesUtils.getToken(getActivity());
            DataOutputStream outputStream = null;
            HttpURLConnection urlConnection = null;
            try {

                // A signing failure lands in the catch below and leaves result empty, which
                // onPostExecute reports as a certificate password error.
                hashedXml = GlobalUtils.signXML(hashedXml, mCertificatePath, mCertificatePassword);

                // String.getBytes uses the platform default charset.
                ByteArrayInputStream baiss = new ByteArrayInputStream(hashedXml.getBytes());

                URL url = new URL(UrlEnum.SERVICES_BASE_PATH.get() + "/SR.09/rest/documents/upload-hashed-file");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("code", SecurityUtils.encryptIin(getActivity()));
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + token);
                urlConnection.setRequestProperty("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(getActivity()));

                outputStream = new DataOutputStream(urlConnection.getOutputStream());

                // Upload POST Data
                outputStream.writeBytes("--" + token + "\r\n");

                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"" + "\r\n");
                outputStream.writeBytes("Content-Type: application/octet-stream" + "\r\n");
                outputStream.writeBytes("\r\n");

                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(baiss.available(), maxBufferSize);


                byte[] buffer = new byte[bufferSize];
                // Skips the copy loop for an empty XML, where a zero-length buffer would be read.
                if (bufferSize > 0) {
                    bytesRead = baiss.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        outputStream.write(buffer, 0, bufferSize);
                        bufferSize = Math.min(baiss.available(), maxBufferSize);
                        bytesRead = baiss.read(buffer, 0, bufferSize);
                    }
                }

                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + token + "\r\n");

                outputStream.writeBytes("Content-Disposition: form-data; name=\"document-name\"" + "\r\n");
                outputStream.writeBytes("Content-Type: text/plain" + "\r\n");
                outputStream.writeBytes("\r\n");

                // The name goes through writeBytes, which keeps only the low byte of each char,
                // unlike the UTF-8 write in UploadFile.
                outputStream.writeBytes(documentName);

                outputStream.writeBytes("\r\n");

                outputStream.writeBytes("--" + token + "--" + "\r\n");

                // Read Server Response
                InputStream inputStream = urlConnection.getInputStream();
                String response = convertStreamToString(inputStream);

                baiss.close();
                inputStream.close();
                outputStream.flush();
                outputStream.close();

                result = response;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) urlConnection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // result starts as "" and is never null, so an empty-string check covers every
            // failure.
            if (!result.equals("")) {
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(result).getAsJsonObject();
                uploadedFiles.put(fileId, obj.get("documentId").getAsString());

                Log.v("file upload result", result);
            } else {
                // Any failure, whether signing or network, drops the last file row and reports a
                // certificate password error.
                removeFile(mFilesToSend.get(mFilesToSend.size() - 1).getName());
                showErrorDialog(getString(R.string.certificatePassError));
                Log.e("error", "error occured while sending hashed xml");
            }
            // Unlocks the form and stops the Add loader whether or not the upload succeeded.
            changeViewState(true);
            mAddFileButton.toggleLoader(false);
        }
    }

    /**
     * Shows a plain alert with the given message; used for signing failures.
     */
    private void showErrorDialog(String message) {
        CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setTitle(R.string.title_alert);
        dialog.setMessage(message);
        dialog.show();
    }
}
