/*
 * Lets the user choose a file, give it a name, pick a leaf document type from a server-supplied
 * type tree, and post the file's Base64 content to the server. Type selection is a chain of loads:
 * each load asks for the children of the current type's code, or of the root code when none is
 * chosen, and refills the dialog. Tapping an item with children starts another load, while tapping
 * a leaf closes the dialog and sets the picker text. Closing the dialog before reaching a leaf
 * clears the selection and reloads the root list. Saving checks the file, name and type, then
 * uploads, and a response code of 100 shows a toast and goes back.
 */
package kz.fentabex.egov.mgov.fragment.electronic_storage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.FileChooser;
import kz.fentabex.egov.mgov.logic.personal_dossie.ElectronicStorageData;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicDocumentTypeInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicStorage;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicStorageDocumentType;
import kz.fentabex.egov.mgov.model.electronic_storage.UploadFileInfo;
import kz.fentabex.egov.mgov.utils.Base64;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;

import org.apache.commons.io.FilenameUtils;

public class ElectronicStorageDocumentUploadFragment extends BaseElectronicStorageFragment implements View.OnClickListener {

    /**
     * Code sent when no type is selected, so the first load and every reset fetch the top-level
     * types.
     */
    private final String DOCUMENT_TYPE_ROOT = "core";

    private static final String TAG = "ElectronicStorage";

    /**
     * Request code that onActivityResult matches to recognise the file chooser's result.
     */
    private static final int RESULT_CODE_FILE = 20;
    private ElectronicStorage mElectronicStorage;
    private MGOVPicker mFileTypePicker;
    private EditText mFileNameEditText;
    /**
     * Set only when a chosen file passes the size check, so a rejected pick leaves any earlier
     * path in place.
     */
    private String mFilePath;
    /**
     * Kept apart from the editable name and appended to it on upload, so renaming in the text
     * field keeps the file's extension.
     */
    private String mFileExtension;
    private ButtonLoginWithLoader mButtonSave;
    private Button mButtonFileChoose;
    private TextView mFileWarning;
    private TextView mFileValidityWarning;
    private TextView mFileTypeWarning;
    private TextView mFileSizeWarning;
    private TextView mFileSizeMax;
    /**
     * Current node of the type tree: it is the parent code for the next load, and it is accepted
     * for upload only when hasChildren is false.
     */
    private ElectronicStorageDocumentType mUploadDocumentType;
    private CustomDialog mFileTypeCustomDialog;
    /**
     * True from the start of a type request until its success or error callback runs; only
     * setDialogItems' listener reads it.
     */
    private boolean loading;
    /**
     * Used for type-list errors: closing this error dialog finishes the host activity, not just
     * the dialog.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog customDialog) {
            customDialog.dismiss();
            getActivity().finish();
        }
    };

    public static ElectronicStorageDocumentUploadFragment newInstance(ElectronicStorage electronicStorage) {
        ElectronicStorageDocumentUploadFragment electronicStorageDocumentUpload = new ElectronicStorageDocumentUploadFragment();
        Bundle args = new Bundle();
        args.putSerializable("electronicStorage", electronicStorage);
        electronicStorageDocumentUpload.setArguments(args);
        return electronicStorageDocumentUpload;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the value newInstance stored under the same key, so the fragment must be created
        // through newInstance or getArguments is null.
        mElectronicStorage = (ElectronicStorage) getArguments().getSerializable("electronicStorage");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_electronic_storage_document_upload, container, false);
        mButtonFileChoose = (Button) view.findViewById(R.id.file_choose);
        mButtonSave = (ButtonLoginWithLoader) view.findViewById(R.id.file_saved);
        mFileTypePicker = (MGOVPicker) view.findViewById(R.id.file_type_picker);
        mFileNameEditText = (EditText) view.findViewById(R.id.file_name);
        mFileWarning = (TextView) view.findViewById(R.id.file_name_warning);
        mFileSizeWarning = (TextView) view.findViewById(R.id.file_size_warning);
        mFileValidityWarning = (TextView) view.findViewById(R.id.file_name_validity_warning);
        mFileTypeWarning = (TextView) view.findViewById(R.id.file_type_warning);
        mFileSizeMax = (TextView) view.findViewById(R.id.file_size_max);

        // The dialog must exist before onViewCreated calls load, because load uses its close
        // button.
        mFileTypeCustomDialog = new CustomDialog(getActivity(),
                2,
                R.layout.message_pop_up_electronic_document_upload_document_type,
                null);

        mButtonFileChoose.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        mFileTypePicker.bindDialog(mFileTypeCustomDialog);
        mFileTypeCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // This also runs after a leaf tap dismisses the dialog, and then the check passes
                // and nothing changes. Example: the user opens a type with children, then closes
                // the dialog; hasChildren is true, so the warning shows, the selection becomes
                // null and load fetches the root list again.
                boolean valid = mUploadDocumentType != null && !mUploadDocumentType.hasChildren;
                if (!valid) {
                    mFileTypeWarning.setVisibility(View.VISIBLE);
                    mUploadDocumentType = null;
                    // dismissed without a final selection: reload from the root
                    load();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    /**
     * Returns the code whose children the next load requests.
     */
    private String getSelectedDocumentType() {
        if (mUploadDocumentType == null) return DOCUMENT_TYPE_ROOT;
        return mUploadDocumentType.code;
    }

    private void load() {
        // The picker stays disabled and the close button shows a loader while the request runs, so
        // the list cannot be reopened mid-load.
        loading = true;
        mFileTypeCustomDialog.getCloseButton().toggleLoader(true);
        mFileTypePicker.setEnabled(false);
        ElectronicStorageData.GetElectronicStorageUploadDocumentType(
                getActivity(),
                getSelectedDocumentType(),
                new Response.Listener<ElectronicDocumentTypeInfo>() {
                    @Override
                    public void onResponse(ElectronicDocumentTypeInfo electronicDocumentTypeInfo) {
                        mFileTypeCustomDialog.getCloseButton().toggleLoader(false);
                        mFileTypePicker.setEnabled(true);
                        // Each response replaces the dialog's items with the children of the
                        // requested code.
                        mFileTypeCustomDialog.setItems(electronicDocumentTypeInfo.documentTypeList.toArray(), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ElectronicStorageDocumentType item = (ElectronicStorageDocumentType) parent.getItemAtPosition(position);
                                // Stored before branching so that the load below uses this item's
                                // code as the parent.
                                mUploadDocumentType = item;

                                if (item.hasChildren) {
                                    load();
                                } else {
                                    mFileTypeCustomDialog.dismiss();
                                    mFileTypePicker.setText(item.name.getCurrentLanguageName(getActivity()));
                                    mFileTypeWarning.setVisibility(View.GONE);
                                }
                            }
                        });
                        loading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mFileTypeCustomDialog.getCloseButton().toggleLoader(false);
                        // Passes the finishing close listener, so dismissing the error ends the
                        // activity.
                        GlobalUtils.handleHttpError(getActivity(), volleyError, errorDialogCloseListener);
                        loading = false;
                    }
                }
        );
    }

    private void openFileChooser() {
        // Asks the chooser for all file types; the result comes back through onActivityResult
        // under this request code.
        startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true), RESULT_CODE_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CODE_FILE) {
            String path = data.getStringExtra("FilePath");
            File file = new File(path);
            long size = file.length();
            // The size must be in the range 1 to maxDocumentSize, inclusive. Example: with a
            // maximum of 1000, a file of 1000 passes, while 0 fails; File.length also returns 0
            // for a missing file, so a missing file fails too.
            boolean validSize = size > 0 && size <= mElectronicStorage.maxDocumentSize;
            if (validSize) {
                mFilePath = data.getStringExtra("FilePath");
                // For a path ending in scan.pdf this gives the name scan and the extension pdf.
                String name = FilenameUtils.getBaseName(mFilePath);
                mFileExtension = FilenameUtils.getExtension(mFilePath);
                mFileNameEditText.setText(name);
                mFileSizeWarning.setVisibility(View.GONE);
            } else {
                mFileSizeWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.electronic_storage_document_upload);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, and the branch is chosen by comparing view ids.
        if (view.getId() == mButtonFileChoose.getId()) {
            openFileChooser();
        } else if (view.getId() == mButtonSave.getId()) {
            validateAndUpload();
        }
    }

    private String getFileName() {
        return mFileNameEditText.getText().toString();
    }

    private void validateAndUpload() {
        // Clears every warning except the size warning, which stays as the last file pick left it.
        mFileWarning.setVisibility(View.GONE);
        mFileValidityWarning.setVisibility(View.GONE);
        mFileTypeWarning.setVisibility(View.GONE);
        boolean valid = true;
        boolean isFileExists = !TextUtils.isEmpty(mFilePath);
        boolean isNameValid = !TextUtils.isEmpty(getFileName());
        boolean isDocumentTypeValid = mUploadDocumentType != null && !mUploadDocumentType.hasChildren;
        if (!isFileExists) {
            mFileWarning.setVisibility(View.VISIBLE);
            valid = false;
        }
        // The empty-name warning appears only once a file is chosen, so a missing file shows just
        // the file warning.
        if (isFileExists && !isNameValid) {
            mFileValidityWarning.setVisibility(View.VISIBLE);
            valid = false;
        }
        // All three checks run before the result is used, so several warnings can show together.
        if (!isDocumentTypeValid) {
            mFileTypeWarning.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (valid) {
            uploadFile();
        }
    }

    private void uploadFile() {
        // The save button shows its loader until either callback runs.
        mButtonSave.toggleLoader(true);
        UploadFileInfo info = new UploadFileInfo();
        // Example: name scan with extension pdf gives scan.pdf.
        info.documentName = getFileName() + "." + mFileExtension;
        info.documentType = mUploadDocumentType.code;
        // The file is converted on the calling UI thread before the request is posted.
        info.content = Base64.convertFileToString(mFilePath);

        ElectronicStorageData.PostElectronicStorageDocument(
                getActivity(),
                info,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo responseInfo) {
                        mButtonSave.toggleLoader(false);
                        // Code 100 is success; other codes are shown and the screen stays open.
                        if (responseInfo.code != 100) {
                            ServerInfoUtils.displayErrorMessages(getActivity(), responseInfo);
                            return;
                        }
                        // On success a long toast appears and the screen closes.
                        Toast.makeText(getActivity(), getString(R.string.document_saved), Toast.LENGTH_LONG).show();
                        close();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mButtonSave.toggleLoader(false);
                        // Unlike load's error path, this call passes no close listener.
                        GlobalUtils.handleHttpError(getActivity(), volleyError);
                    }
                });
    }

    private void close() {
        // Leaves through the activity's normal back handling.
        getActivity().onBackPressed();
    }

    /**
     * Binds items with a listener that ignores taps while a load runs. It sets only the picker
     * text and a debug log and does not change mUploadDocumentType.
     */
    private void setDialogItems(ArrayList<ElectronicStorageDocumentType> list) {
        mFileTypeCustomDialog.setItems(list.toArray(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (loading) return;
                ElectronicStorageDocumentType item = (ElectronicStorageDocumentType) adapterView.getAdapter().getItem(position);
                mFileTypePicker.setText(item.name.getCurrentLanguageName(getActivity()));
                Log.d(TAG, item.toString());
            }
        });
    }
}
