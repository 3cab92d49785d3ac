/*
 * Drives a request form whose data comes from a chain of network calls started at view creation:
 * driver licence, then disability, penalties, divestments, personal details and finally cost data,
 * each step starting the next only on success. A failed licence, disability, penalty or divestment
 * step, or a blocking record, shows a dialog whose close button finishes the host activity. The
 * user picks a blood type and a Scon item, edits a phone number, optionally ticks special-note
 * checkboxes, and attaches a photo and a signature image through FileChooser. Each input change
 * calls validateForm, whose isFormValid check also uploads any attached image that has no document
 * id yet, and each upload callback validates again. getParamsForEDS then builds a single JSON
 * payload from the fetched records, the form state and both document ids, and the MSign and OTP
 * variants return that same payload.
 */
package kz.fentabex.egov.mgov.fragment.p4007;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.FileChooser;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.p4007.RequestData;
import kz.fentabex.egov.mgov.model.CurrentServiceUser;
import kz.fentabex.egov.mgov.model.CurrentUser;
import kz.fentabex.egov.mgov.model.P4007.Disablement;
import kz.fentabex.egov.mgov.model.P4007.DriverLicenseResponse;
import kz.fentabex.egov.mgov.model.P4007.Penalty;
import kz.fentabex.egov.mgov.model.P4007.Scon;
import kz.fentabex.egov.mgov.model.P4007.TDivestmentResponse;
import kz.fentabex.egov.mgov.model.Violation;
import kz.fentabex.egov.mgov.model.hed.DocUploadResponse;
import kz.fentabex.egov.mgov.utils.Base64;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener,
        DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    /**
     * Each picker opens its own CustomDialog through bindDialog, and the dialog's item click
     * writes the choice back into the picker.
     */
    private MGOVPicker bloodTypePicker, sconsPicker;
    private EditText phoneEditText;
    private TextView bloodTypeTextView, sconsTextView, phoneTextView, warningAddFileTextView,
            photoFileNameTextView, signFileNameTextView, warningAddFileSignTextView;
    private ButtonSignService mContinueButton;
    private RadioGroup mRadioGroup;
    private RadioButton radioButton1, radioButton2;
    private ButtonWithLoader buttonAddSign, buttonAddPhoto;
    private CustomDialog bloodTypeDialog, sconsDialog;
    /**
     * Holds only files that passed validateAttach; a failed check resets the matching field to
     * null, which keeps isFormValid false until a valid file is picked.
     */
    private File photoFile, signFile;
    private CurrentServiceUser personalDetails;
    /**
     * Document ids returned by uploadToHed. onActivityResult resets the matching id to null for
     * each newly picked file, so the next validation uploads that file again.
     */
    private String photoUid, signUid;

    /**
     * Set by getStatisticCoast at the end of the fetch chain and read for amount, kbk and knp in
     * the payload; it stays null, and the form stays invalid, until the chain completes.
     */
    private Violation statisticCoast;
    private DriverLicenseResponse driverLicense;
    private Disablement disablement;
    private CurrentUser currentUser;
    private TDivestmentResponse tDivestmentResponse;
    private CheckBox reqMedCheckBox, reqGlassesCheckBox, onlyManualCheckBox,
            akppCheckBox, tramCheckBox, trolleyBussCheckBox;

    // Holding values
    private Integer selectedItemBloadType;
    /**
     * Stay null until the user chooses an item; selectedScon comes from the list fetched each time
     * its dialog opens, and the blood type is stored as the index of the chosen array entry.
     */
    private Scon selectedScon;
    /**
     * 1 while the first radio button is checked and 0 while the second is; the default 0 matches
     * the second button checked at creation.
     */
    private int hasSpecialNotes;

    /**
     * Hands the given bundle to the fragment as its arguments.
     */
    public static RequestFragment newInstance(Bundle savedInstanceState) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(savedInstanceState);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // Starts the fetch chain before the view exists; all of its callbacks arrive later,
        // asynchronously.
        getDriveLicense();
        bloodTypeDialog = new CustomDialog(getActivity(), 2);
        sconsDialog = new CustomDialog(getActivity(), 2);
        View view = inflater.inflate(R.layout.fragment_service_40_07_request, container, false);

        // Bloodtype cell
        bloodTypeTextView = (TextView) view.findViewById(R.id.bloodtype_textview);
        bloodTypePicker = (MGOVPicker) view.findViewById(R.id.bloodtype_picker);
        bloodTypePicker.bindDialog(bloodTypeDialog);
        bloodTypeDialog.setTitle(R.string.blood_type_title);
        // The clicked position becomes the bloodGroup value in the payload; picking the third
        // entry, for example, stores 2.
        bloodTypeDialog.setItems(R.array.service_4007_blood_type, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = parent.getItemAtPosition(position).toString();
                bloodTypePicker.setText(selectedItemText);
                selectedItemBloadType = position;
                bloodTypeDialog.dismiss();
                validateForm();
            }
        });

        // Scons
        sconsTextView = (TextView) view.findViewById(R.id.scons_textview);
        sconsPicker = (MGOVPicker) view.findViewById(R.id.scons_picker);
        sconsPicker.bindDialog(sconsDialog);
        sconsDialog.setTitle(R.string.scon_title);
        // The Scon list is requested again on every show, so each opening reloads it from the
        // server.
        sconsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getScons((CustomDialog) dialogInterface);
            }
        });

        phoneTextView = (TextView) view.findViewById(R.id.phone_number);
        phoneEditText = (EditText) view.findViewById(R.id.phone_number_edittext);
        phoneEditText.setText(getPhoneNumber());
        // The listener is added after the prefill, so setting the stored number does not trigger
        // validation.
        phoneEditText.addTextChangedListener(this);

        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        mRadioGroup.setVisibility(View.VISIBLE);

        radioButton1 = (RadioButton) view.findViewById(R.id.radioButtonView1);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButtonView2);
        radioButton1.setVisibility(View.VISIBLE);
        radioButton2.setVisibility(View.VISIBLE);
        // Checked before the group listener is registered below, so no callback fires and
        // hasSpecialNotes keeps its default 0.
        radioButton2.setChecked(true);

        mRadioGroup.setOnCheckedChangeListener(
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The first button shows the checkboxes and sets the flag to 1, which makes
                    // validateSpecialNotes require at least one tick. The second hides them and
                    // clears every box, so the payload carries false for all six notes. The
                    // checkbox fields are assigned further down in this method; that works because
                    // this listener only runs on later user clicks.
                    switch (checkedId) {
                        case R.id.radioButtonView1:
                            setVisibleCheckboxes(View.VISIBLE);
                            radioButton2.setChecked(false);
                            hasSpecialNotes = 1;
                            validateForm();
                            break;
                        case R.id.radioButtonView2:
                            setVisibleCheckboxes(View.GONE);
                            reqMedCheckBox.setChecked(false);
                            reqGlassesCheckBox.setChecked(false);
                            onlyManualCheckBox.setChecked(false);
                            akppCheckBox.setChecked(false);
                            tramCheckBox.setChecked(false);
                            trolleyBussCheckBox.setChecked(false);
                            hasSpecialNotes = 0;
                            validateForm();
                            break;
                    }
                }
            }
        );

        reqMedCheckBox = (CheckBox) view.findViewById(R.id.checkBox1);
        reqGlassesCheckBox = (CheckBox) view.findViewById(R.id.checkBox2);
        onlyManualCheckBox = (CheckBox) view.findViewById(R.id.checkBox3);
        akppCheckBox = (CheckBox) view.findViewById(R.id.checkBox4);
        tramCheckBox = (CheckBox) view.findViewById(R.id.checkBox5);
        trolleyBussCheckBox = (CheckBox) view.findViewById(R.id.checkBox6);

        // These ids match no case in onClick, so a checkbox click only re-runs validation.
        reqMedCheckBox.setOnClickListener(this);
        reqGlassesCheckBox.setOnClickListener(this);
        onlyManualCheckBox.setOnClickListener(this);
        akppCheckBox.setOnClickListener(this);
        tramCheckBox.setOnClickListener(this);
        trolleyBussCheckBox.setOnClickListener(this);

        buttonAddSign = (ButtonWithLoader) view.findViewById(R.id.download_sign);
        buttonAddSign.setOnClickListener(this);
        buttonAddPhoto = (ButtonWithLoader) view.findViewById(R.id.download_photo);
        buttonAddPhoto.setOnClickListener(this);
        photoFileNameTextView = (TextView) view.findViewById(R.id.photo_filename);
        signFileNameTextView = (TextView) view.findViewById(R.id.sign_filename);
        warningAddFileTextView = (TextView) view.findViewById(R.id.warning_text_addfile);
        warningAddFileSignTextView = (TextView) view.findViewById(R.id.warning_text_addfile2);

        // Continue button
        mContinueButton = (ButtonSignService) view.findViewById(R.id.continue_button);
        // Supplies the service prefix and action bar title, and this fragment for both
        // ButtonSignService interfaces it implements.
        mContinueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        mContinueButton.hasAppDetails(true);
        mContinueButton.payStartedProcess(true);
        mContinueButton.setText(R.string.title_resume);
        return view;
    }

    /**
     * Applies one visibility value to all six special-note checkboxes.
     */
    private void setVisibleCheckboxes(int visibility) {
        reqMedCheckBox.setVisibility(visibility);
        reqGlassesCheckBox.setVisibility(visibility);
        onlyManualCheckBox.setVisibility(visibility);
        akppCheckBox.setVisibility(visibility);
        tramCheckBox.setVisibility(visibility);
        trolleyBussCheckBox.setVisibility(visibility);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public String getServicePrefix() {
        // The same prefix is passed to every RequestData and AccountData call in this fragment.
        return ServicePrefixEnum.P40_07.get();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Together with afterTextChanged, each edit of the phone field runs validation twice.
        validateForm();
    }

    /**
     * Required by OnDateChangedListener; this fragment registers itself with no date picker, so
     * the method does nothing.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        validateForm();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // Dereferences statisticCoast and selectedScon directly, so it needs them set, which
        // isFormValid requires. With org.json, putting a null value removes the key, so
        // penaltiesInfo, selectedCheck, usedStatusPaymentResponse and both image data entries are
        // absent from the output. disabilityInfo is also absent when no disablement was fetched.
        JSONObject object = new JSONObject();
        try {
            object.put("amount", statisticCoast.amount);
            object.put("bloodGroup", selectedItemBloadType);
            object.put("disabilityInfo", getDisabilityInfoObject());
            object.put("divestmentsInfo", getTDivestmentResponseObject());
            object.put("driveLicense", getDriverLicenseObject());
            object.put("hasSpecialNotes", hasSpecialNotes);
            object.put("kbk", statisticCoast.kbk);
            object.put("knp", statisticCoast.knp);
            object.put("penaltiesInfo", null);
            object.put("phone", phoneEditText.getText());
            object.put("selectedCheck", null);
            object.put("spconcode", selectedScon.spconcode);
            // Six booleans that mirror the checkboxes; all are false after the second radio button
            // was chosen, because that choice clears every box.
            JSONObject specialNotes = new JSONObject();
            specialNotes.put("specialNoteAkpp", akppCheckBox.isChecked());
            specialNotes.put("specialNoteGlasses", reqGlassesCheckBox.isChecked());
            specialNotes.put("specialNoteMed", reqMedCheckBox.isChecked());
            specialNotes.put("specialNoteMkpp", onlyManualCheckBox.isChecked());
            specialNotes.put("specialNoteTb", trolleyBussCheckBox.isChecked());
            specialNotes.put("specialNoteTm", tramCheckBox.isChecked());
            object.put("specialNotes", specialNotes);
            object.put("usedStatusPaymentResponse", null);

            // Both images are referenced only by the document ids from uploadToHed; the file bytes
            // were sent in the earlier upload.
            JSONObject imageVUFace = new JSONObject();
            imageVUFace.put("data", null);
            imageVUFace.put("documentId", photoUid);
            object.put("imageVUFace", imageVUFace);

            JSONObject imageVUSign = new JSONObject();
            imageVUSign.put("data", null);
            imageVUSign.put("documentId", signUid);
            object.put("imageVUSign", imageVUSign);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public JSONObject getParamsForMSign() {

        // MSign signing uses exactly the EDS payload.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        // OTP confirmation also uses the EDS payload.
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // The same IIN goes into the body of each image upload.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public boolean isFormValid() {
        // Any missing file, fetched record or selection, a failed special-note rule, or a phone
        // that is empty or not exactly 10 characters, makes the form invalid. For example, a
        // 10-character number passes and a 12-character one fails.
        if (photoFile == null || signFile == null
                || statisticCoast == null || personalDetails == null
                || (selectedItemBloadType == null)
                || (selectedScon == null)
                || phoneEditText.getText().toString() == null
                || "".equals(phoneEditText.getText().toString())
                || (phoneEditText.getText().toString().length() != 10)
                || !validateSpecialNotes()) {
            return false;
        }

        // A side effect of validation: with both files valid and nothing uploaded yet, the
        // signature is uploaded first and false is returned. Its callback sets signUid and
        // validates again, which uploads the photo; the photo's callback validates a third time,
        // and that pass returns true.
        if (signUid == null || "".equals(signUid)) {
            // Any docType other than 0 selects the signature file in uploadToHed.
            uploadToHed(1);
            return false;
        }

        if (photoUid == null || "".equals(photoUid)) {
            uploadToHed(0);
            return false;
        }

        return true;
    }

    private boolean validateSpecialNotes() {
        // With special notes selected, at least one of the six boxes must be ticked; with none
        // selected, the boxes are ignored.
        if (hasSpecialNotes == 1) { // Already has special notes
            return (reqGlassesCheckBox.isChecked()
                    || reqMedCheckBox.isChecked()
                    || akppCheckBox.isChecked()
                    || onlyManualCheckBox.isChecked()
                    || tramCheckBox.isChecked()
                    || trolleyBussCheckBox.isChecked());
        } else { // Has no
            return true;
        }
    }

    private void validateForm() {
        System.out.println("Validateform");
        // Keeps the continue button's enabled state equal to the result of isFormValid.
        if(isFormValid()) {
            mContinueButton.setEnabled(true);
        } else {
            mContinueButton.setEnabled(false);
        }
    }

    /**
     * Returns an empty string when nothing is stored, so the phone field never receives null.
     */
    public String getPhoneNumber(){
        String number = SharedPreferencesUtils.getPhoneNumber(getActivity());
        return number == null ? "" : number;

    }

    /**
     * Clears the previous list and shows the loader before the request, so a reopened dialog does
     * not show stale items while the list reloads.
     */
    private void getScons(final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        RequestData.getScons(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<Scon>>() {
            @Override
            public void onResponse(final ArrayList<Scon> list) {
                dialog.toggleDataLoading(false);
                // An empty list closes the dialog with no message and leaves the previous
                // selectedScon unchanged.
                if (list.size() == 0) {
                    dialog.toggleDataLoading(false);
                    dialog.dismiss();

                } else {
                    // The dialog gets a copy of the list in the same order, so the click position
                    // indexes the original list directly.
                    dialog.setItems(new ArrayList(list), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            System.out.println("Clicked");
                            selectedScon = list.get(position);
                            // The picker shows the Scon's toString text, while the payload sends
                            // its spconcode.
                            sconsPicker.setText(selectedScon.toString());
                            validateForm();
                            dialog.toggleDataLoading(false);
                            dialog.dismiss();
                        }
                    }, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                // After the dialog is closed, a failed load falls back to the shared HTTP error
                // handling.
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Photo and signature use request codes 20 and 21. The code comes back as requestCode in
        // onActivityResult, where 20 selects the photo slot and any other code selects the
        // signature slot.
        switch (v.getId()) {
            case R.id.download_photo:
                addPhoto(20);
                break;
            case R.id.download_sign:
                addPhoto(21);
                break;
        }
        // Also runs after checkbox clicks, so ticking or unticking a special note updates the
        // button.
        validateForm();
    }

    /**
     * Shows an explanation first; the file chooser starts only when the user closes that dialog.
     */
    private void addPhoto(final int fileType) {
        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
        if (fileType == 20)
            dialog.setMessage(R.string.attach_info);
        else
            dialog.setMessage(R.string.attach_sign_info);
        dialog.show();
        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(final CustomDialog customDialog) {
                // fileType doubles as the request code; the extra asks the chooser to list all
                // files, and the extension is checked afterwards in validateAttach.
                startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true), fileType);
                customDialog.dismiss();
            }
        });
    }

    /**
     * Checks the lowercased name for a png, jpg or jpeg extension, then the size in bytes. For
     * example, Face.JPG passes the name check; 3999 bytes fails, while 4000 and 20000 pass. Both
     * checks run, so when both fail the size warning overwrites the extension warning. On failure,
     * the slot's stored file is cleared and its file name is hidden.
     */
    private boolean validateAttach(File file, int fileType) {
        boolean errorFound = false;
        if (!(file.getName().toLowerCase().contains(".png") || file.getName().toLowerCase().contains(".jpg") || file.getName().toLowerCase().contains(".jpeg"))) {
            errorFound = true;
            if (fileType == 20) {
                warningAddFileTextView.setText(R.string.warning_ext);
            } else {
                warningAddFileSignTextView.setText(R.string.warning_ext);
            }
        }
        if (file.length() < 4000 || file.length() > 20000) {
            errorFound = true;
            if (fileType == 20) {
                warningAddFileTextView.setText(R.string.warning_size);
            } else {
                warningAddFileSignTextView.setText(R.string.warning_sign_size);
            }
        }

        if (errorFound) {
            if (fileType == 20) {
                warningAddFileTextView.setVisibility(View.VISIBLE);
                photoFileNameTextView.setVisibility(View.GONE);
                photoFile = null;
            } else {
                warningAddFileSignTextView.setVisibility(View.VISIBLE);
                signFileNameTextView.setVisibility(View.GONE);
                signFile = null;
            }
        } else {
            if (fileType == 20) {
                warningAddFileTextView.setVisibility(View.GONE);
            } else {
                warningAddFileSignTextView.setVisibility(View.GONE);
            }
        }

        return !errorFound;
    }

    /**
     * First link of the chain. The order is licence, disability, penalties, divestments, user
     * details, then cost. A null licence or any error shows the closing dialog and stops the
     * chain.
     */
    private void getDriveLicense() {
        RequestData.getDriverLicenseInfo(getActivity(), getServicePrefix(), new Response.Listener<DriverLicenseResponse>() {
            @Override
            public void onResponse(DriverLicenseResponse driverLicenseResponse) {
                if (driverLicenseResponse == null) {
                    openClosedDialog(R.string.driverlicense_notfound);
                }else{
                    driverLicense = driverLicenseResponse;
                    getDisabilityInfo();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openClosedDialog(R.string.driverlicense_notfound);
            }
        });
    }

    /**
     * Last link: storing the cost and validating can enable the button once the files and
     * selections are ready. On error, the form stays disabled.
     */
    private void getStatisticCoast() {
        RequestData.getStaticCost(getActivity(), getServicePrefix(), new Response.Listener<Violation>() {
            @Override
            public void onResponse(Violation violation) {
                statisticCoast = violation;
                validateForm();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Reads the whole chosen file, Base64-encodes it and sends it with its name, a fixed type code
     * and the IIN. docType 0 selects the photo and anything else the signature. A null response or
     * an error shows a plain dialog and leaves the id null, so the next validation tries the
     * upload again.
     */
    private void uploadToHed(final int docType) {
        JSONObject obj = new JSONObject();


        try {
            if (docType == 0) {
                obj.put("file", encodeFileToBase64Binary(photoFile));
                obj.put("name", photoFile.getName());
            } else {
                obj.put("file", encodeFileToBase64Binary(signFile));
                obj.put("name", signFile.getName());
            }
            obj.put("type", "D010");
            obj.put("iin", getIIN());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestData.uploadToHed(getActivity(), getServicePrefix(), obj, new Response.Listener<DocUploadResponse>() {
            @Override
            public void onResponse(DocUploadResponse docUploadResponse) {
                if (docUploadResponse != null) {
                    if (docType == 0) {
                        photoUid = docUploadResponse.documentId;
                        validateForm();
                    }else{
                        signUid = docUploadResponse.documentId;
                        validateForm();
                    }
                }else{
                    openDialog(R.string.error_uploadtohed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openDialog(R.string.error_uploadtohed);
            }
        });
    }

    /**
     * Stores the result even when it is null, and then the chain continues; a null disablement
     * later drops disabilityInfo from the payload.
     */
    private void getDisabilityInfo() {
        RequestData.getDisabilityInfo(getActivity(), getServicePrefix(), new Response.Listener<Disablement>() {
            @Override
            public void onResponse(Disablement disablement) {
                RequestFragment.this.disablement = disablement;

                getPenaltiesInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openClosedDialog(R.string.disability_error);
            }
        });
    }

    private void getPenaltiesInfo() {
        RequestData.getPenaltiesInfo(getActivity(), getServicePrefix(), new Response.Listener<Penalty[]>() {
            @Override
            public void onResponse(Penalty[] penalties) {
                // Any penalty record ends the flow through the closing dialog.
                if (penalties.length > 0) {
                    openClosedDialog(R.string.has_penalty);
                } else {

                    getDivestment();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openClosedDialog(R.string.penalty_error);
            }
        });
    }

    private void getDivestment() {

        RequestData.getDivestmentsInfo(getActivity(), getServicePrefix(), new Response.Listener<TDivestmentResponse>() {
            @Override
            public void onResponse(TDivestmentResponse tDivestmentResponse) {
                // A null response stops the chain with no dialog, so personalDetails and
                // statisticCoast stay null and the form never becomes valid.
                if (tDivestmentResponse != null) {
                    if (tDivestmentResponse.tDivestment != null && tDivestmentResponse.tDivestment.length > 0) {
                        openClosedDialog(R.string.has_divestment);
                    } else {
                        getUserDetails();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openClosedDialog(R.string.has_divestment);
            }
        });
    }

    /**
     * Closing this dialog also finishes the host activity, so the user cannot continue the
     * request.
     */
    private void openClosedDialog(int message) {
        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setMessage(message);
        dialog.show();
        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {

            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                getActivity().finish();
            }
        });

    }

    /**
     * Sets no close listener, so the user stays on the form and may retry.
     */
    private void openDialog(int message) {
        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * If reading fails, the bytes stay an empty array, so an empty string is encoded instead of an
     * exception reaching the caller.
     */
    private String encodeFileToBase64Binary(File file) {
        byte[] bytes = new byte[0];
        try {
            bytes = loadFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] encoded = Base64.encodeBytesToBytes(bytes);
        final String ans = new String(encoded);
        return ans;
    }

    /**
     * Sizes the buffer from the file length and loops because a single read may return fewer
     * bytes. For example, reads of 8000 and then 7000 bytes fill a 15000-byte file. A read of -1
     * ends the loop early, and any shortfall throws. The finally block closes the stream on every
     * path.
     */
    private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {

        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
        } finally {
            is.close();
        }
    }

    /**
     * A 13-character category string maps each position to one flag, with 1 meaning true. For
     * example, 1010000000000 gives A1 and B1 true and the rest false. Any other length, or null,
     * falls back to the boolean fields. There, sub-categories copy their parent and combined
     * categories AND the parent with E, and only this branch emits categoryE and categoryF.
     */
    private JSONObject getDriverLicenseObject() {
        JSONObject object = new JSONObject();

        JSONObject categories = new JSONObject();

        String licenseCategories = driverLicense.category;
        int i = 0;


        try {
            if (licenseCategories != null && licenseCategories.length() == 13) {
                while (i < licenseCategories.length()) {
                    boolean isEnabled = (licenseCategories.substring(i, i + 1).equals("1")) ? true : false;
                    if (i == 0) {
                        categories.put("categoryA1", isEnabled);
                    } else if (i == 1) {
                        categories.put("categoryA", isEnabled);
                    } else if (i == 2) {
                        categories.put("categoryB1", isEnabled);
                    } else if (i == 3) {
                        categories.put("categoryB", isEnabled);
                    } else if (i == 4) {
                        categories.put("categoryC1", isEnabled);
                    } else if (i == 5) {
                        categories.put("categoryC", isEnabled);
                    } else if (i == 6) {
                        categories.put("categoryD1", isEnabled);
                    } else if (i == 7) {
                        categories.put("categoryD", isEnabled);
                    } else if (i == 8) {
                        categories.put("categoryBE", isEnabled);
                    } else if (i == 9) {
                        categories.put("categoryC1E", isEnabled);
                    } else if (i == 10) {
                        categories.put("categoryCE", isEnabled);
                    } else if (i == 11) {
                        categories.put("categoryD1E", isEnabled);
                    } else if (i == 12) {
                        categories.put("categoryDE", isEnabled);
                    }
                    ++i;
                }

            } else {
                categories.put("categoryA1", driverLicense.categoryA);
                categories.put("categoryA", driverLicense.categoryA);
                categories.put("categoryB1", driverLicense.categoryB);
                categories.put("categoryB", driverLicense.categoryB);
                categories.put("categoryC1", driverLicense.categoryC);
                categories.put("categoryC", driverLicense.categoryC);
                categories.put("categoryD1", driverLicense.categoryD);
                categories.put("categoryD", driverLicense.categoryD);
                categories.put("categoryE", driverLicense.categoryE);
                categories.put("categoryF", driverLicense.categoryF);
                categories.put("categoryBE", driverLicense.categoryB && driverLicense.categoryE);
                categories.put("categoryCE", driverLicense.categoryC && driverLicense.categoryE);
                categories.put("categoryC1E", driverLicense.categoryC && driverLicense.categoryE);
                categories.put("categoryDE", driverLicense.categoryD && driverLicense.categoryE);
                categories.put("categoryD1E", (driverLicense.categoryD && driverLicense.categoryE == true) ? true : false);
            }

            object.put("categories", categories);
            object.put("dateOfBirth", driverLicense.dateOfBirth);
            object.put("dateOperate", driverLicense.dateOperate);
            object.put("drivingDocDateEnd", driverLicense.drivingDocDateEnd);
            object.put("serial", driverLicense.serial);
            object.put("num", driverLicense.num);


            // personalDetails is non-null here because isFormValid requires it before the payload
            // is built.
            object.put("lastName", personalDetails.info.person.name.lastName);
            object.put("firstName", personalDetails.info.person.name.firstName);
            object.put("middleName", personalDetails.info.person.name.middleName);

            JSONObject birthAddress = new JSONObject();

            birthAddress.put("building", personalDetails.info.person.birthAddress.building);
            birthAddress.put("city", personalDetails.info.person.birthAddress.city);

            // The country object is attached before it is filled; it is the same object, so the
            // later puts still show up in birthAddress.
            JSONObject country = new JSONObject();
            birthAddress.put("country", country);
            country.put("changeDate", personalDetails.info.person.birthAddress.country.changeDate);
            country.put("code", personalDetails.info.person.birthAddress.country.code);
            country.put("name", personalDetails.info.person.birthAddress.country.name);

            JSONObject district = new JSONObject();
            birthAddress.put("district", district);
            district.put("changeDate", personalDetails.info.person.birthAddress.district.changeDate);
            district.put("code", personalDetails.info.person.birthAddress.district.code);
            district.put("name", personalDetails.info.person.birthAddress.district.name);

            JSONObject region = new JSONObject();
            birthAddress.put("region", region);
            region.put("changeDate", personalDetails.info.person.birthAddress.region.changeDate);
            region.put("code", personalDetails.info.person.birthAddress.region.code);
            region.put("name", personalDetails.info.person.birthAddress.region.name);

            birthAddress.put("flat", personalDetails.info.person.birthAddress.flat);
            birthAddress.put("housing", personalDetails.info.person.birthAddress.housing);
            birthAddress.put("street", personalDetails.info.person.birthAddress.street);
            birthAddress.put("yearsOfResidence", personalDetails.info.person.birthAddress.yearsOfResidence);

            object.put("birthAddress", birthAddress);

            // Writes the three language texts only when a reason exists; otherwise the null put
            // leaves no key.
            if (personalDetails.info.person.birthAddress.invalidityReason != null) {
                JSONObject invalidityReason = new JSONObject();

                invalidityReason.put("ru", personalDetails.info.person.birthAddress.invalidityReason.ru);
                invalidityReason.put("kk", personalDetails.info.person.birthAddress.invalidityReason.kk);
                invalidityReason.put("en", personalDetails.info.person.birthAddress.invalidityReason.en);

                birthAddress.put("invalidityReason", invalidityReason);
            } else {
                birthAddress.put("invalidityReason", null);
            }


            // Built like birthAddress, but the nested objects are filled before being attached.
            JSONObject registryAddress = new JSONObject();
            object.put("registryAddress", registryAddress);

            registryAddress.put("building", personalDetails.info.person.registryAddress.building);
            registryAddress.put("city", personalDetails.info.person.registryAddress.city);


            JSONObject country1 = new JSONObject();
            country1.put("changeDate", personalDetails.info.person.registryAddress.country.changeDate);
            country1.put("code", personalDetails.info.person.registryAddress.country.code);
            country1.put("name", personalDetails.info.person.registryAddress.country.name);
            registryAddress.put("country", country1);

            JSONObject district1 = new JSONObject();
            district1.put("changeDate", personalDetails.info.person.registryAddress.district.changeDate);
            district1.put("code", personalDetails.info.person.registryAddress.district.code);
            district1.put("name", personalDetails.info.person.registryAddress.district.name);
            registryAddress.put("district", district1);

            JSONObject region1 = new JSONObject();
            region1.put("changeDate", personalDetails.info.person.registryAddress.region.changeDate);
            region1.put("code", personalDetails.info.person.registryAddress.region.code);
            region1.put("name", personalDetails.info.person.registryAddress.region.name);
            registryAddress.put("region", region1);

            registryAddress.put("flat", personalDetails.info.person.registryAddress.flat);
            registryAddress.put("housing", personalDetails.info.person.registryAddress.housing);
            if (personalDetails.info.person.registryAddress != null && personalDetails.info.person.registryAddress.invalidityReason != null) {
                JSONObject invalidityReason = new JSONObject();

                invalidityReason.put("ru", personalDetails.info.person.registryAddress.invalidityReason.ru);
                invalidityReason.put("kk", personalDetails.info.person.registryAddress.invalidityReason.kk);
                invalidityReason.put("en", personalDetails.info.person.registryAddress.invalidityReason.en);

                registryAddress.put("invalidityReason", invalidityReason);
            } else {
                registryAddress.put("invalidityReason", null);
            }
            registryAddress.put("street", personalDetails.info.person.registryAddress.street);
            registryAddress.put("yearsOfResidence", personalDetails.info.person.registryAddress.yearsOfResidence);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Both puts are null, which org.json treats as removal, so this returns an empty JSON object.
     */
    private JSONObject getTDivestmentResponseObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("errorMessage", null);
            object.put("tDivestment", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns null when the disability step yielded nothing, which removes the disabilityInfo key
     * from the payload.
     */
    private JSONObject getDisabilityInfoObject() {
        JSONObject object = new JSONObject();
        if (disablement == null) {
            return null;
        } else {
            try {
                object.put("address", disablement.address);
                object.put("birthDate", disablement.birthDate);
                object.put("disabledCauseKZ", disablement.disabledCauseKZ);
                object.put("disabledCauseRU", disablement.disabledCauseRU);
                object.put("disabledEndDate", disablement.disabledEndDate);
                object.put("disabledGroup", disablement.disabledGroup);
                object.put("disabledPeriod", disablement.disabledPeriod);
                object.put("disabledStartDate", disablement.disabledStartDate);
                object.put("docNumber", disablement.docNumber);
                object.put("expertOpinionDate", disablement.expertOpinionDate);
                object.put("fio", disablement.fio);
                object.put("issuerKZ", disablement.issuerKZ);
                object.put("issuerRU", disablement.issuerRU);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * A null result stops the chain silently, and an error goes to the shared handler; in both
     * cases the cost is never fetched.
     */
    private void getUserDetails() {
        AccountData.getUserServiceDetails(getActivity(), getServicePrefix(), new Response.Listener<CurrentServiceUser>() {
            @Override
            public void onResponse(CurrentServiceUser currentServiceUser) {
                if (currentServiceUser != null) {
                    personalDetails = currentServiceUser;
                    getStatisticCoast();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }


    /**
     * Required by TextWatcher; validation runs only on and after the change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * A cancelled pick leaves the previously accepted file as it was. A rejected file has already
     * been cleared by validateAttach before validation runs. An accepted file resets its id to
     * null, so the next validation uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            data.getStringExtra(ExtrasUtils.EXTRA_GET_FILE_NAME);
            String filePath = data.getStringExtra("FilePath");
            File file = new File(filePath);
            if (!validateAttach(file, requestCode)) {
                validateForm();
                return;
            }
            if (requestCode == 20) {
                photoFile = file;
                photoUid = null;
                photoFileNameTextView.setVisibility(View.VISIBLE);
                photoFileNameTextView.setText(photoFile.getName());
            } else {
                signFile = file;
                signUid = null;
                signFileNameTextView.setVisibility(View.VISIBLE);
                signFileNameTextView.setText(signFile.getName());
            }
            validateForm();
        }
    }
}
