/*
 * Shows one stored document, which is passed in the arguments as a DocumentFile. Its type, name
 * and date are shown at once, and a preview URL is then fetched from the server and loaded into a
 * WebView. A ViewFlipper switches between the data, progress and error views. The options menu
 * saves the file through the host ElectronicStorageActivity, or deletes it on the server and then
 * navigates back. A flag stops a second delete from starting while one is in flight.
 */
package kz.fentabex.egov.mgov.fragment.electronic_storage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ElectronicStorageActivity;
import kz.fentabex.egov.mgov.logic.personal_dossie.ElectronicStorageData;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentFile;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentPreviewInfo;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;

public class ElectronicStorageDocumentPreview extends BaseElectronicStorageFragment {
    public static final String DOCUMENT_FILE = "DOCUMENT_FILE";

    /**
     * Child indexes into the ViewFlipper; they must match the order of its children in the layout.
     */
    private int VIEW_DATA = 0;
    private int VIEW_PROGRESS = 1;
    private int VIEW_ERROR = 2;

    private TextView mFileType;
    private TextView mFileName;
    private TextView mFileDate;
    private TextView mFileSize;
    private ViewFlipper mSwitcher;
    private WebView mFilePreview;

    /**
     * Read in onCreate, which runs before onCreateView and before the base class calls getTitle,
     * so both can use it. mDocumentPreviewInfo stays null until a preview path arrives.
     */
    private DocumentFile mDocumentFile;
    private DocumentPreviewInfo mDocumentPreviewInfo;
    private boolean deleting;

    public static ElectronicStorageDocumentPreview newInstance(DocumentFile documentFile) {
        ElectronicStorageDocumentPreview fragment = new ElectronicStorageDocumentPreview();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DOCUMENT_FILE, documentFile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDocumentFile = getArguments().getParcelable(DOCUMENT_FILE);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electronic_storage_document_preview, container, false);
        mSwitcher = (ViewFlipper) view.findViewById(R.id.viewFlipper1);
        mFileType = (TextView) view.findViewById(R.id.file_type);
        mFileName = (TextView) view.findViewById(R.id.file_name);
        mFileSize = (TextView) view.findViewById(R.id.file_size);
        mFileDate = (TextView) view.findViewById(R.id.file_date);
        mFilePreview = (WebView) view.findViewById(R.id.file_preview);
        // These settings size the page to the WebView's width instead of showing it at its natural
        // size.
        mFilePreview.getSettings().setLoadWithOverviewMode(true);
        mFilePreview.getSettings().setUseWideViewPort(true);
        mFileType.setText(mDocumentFile.getCurrentLanguageDocumentType(getActivity()));
        mFileName.setText(mDocumentFile.documentName);
        mFileDate.setText(getDate(mDocumentFile.dateSaving));
        // The progress view stays up until request() reports a preview or an error.
        mSwitcher.setDisplayedChild(VIEW_PROGRESS);
        // Tapping the error message retries the preview request.
        view.findViewById(R.id.file_error_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview is fetched on the first resume and again on later resumes only while no path
        // has been received, so a loaded preview is not fetched twice.
        if (mDocumentPreviewInfo == null) {
            request();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.document_preview_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                saveFile();
                break;

            case R.id.action_delete:
                // Taps on delete while a delete call is in flight are ignored.
                if (!deleting)
                    deleteFile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloading is delegated to the host activity using the document's URL and name.
     */
    private void saveFile() {
        ((ElectronicStorageActivity) getActivity()).downloadFile(mDocumentFile.url, mDocumentFile.documentName);
    }

    private void deleteFile() {
        // Set before the call and cleared in both callbacks, so delete works again after either
        // success or failure.
        deleting = true;
        ElectronicStorageData.DeleteElectronicStorageDocument(getActivity(), mDocumentFile.documentId,
                mDocumentFile.version, new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo response) {
                        // Code 100 is treated as success: a toast is shown and the screen goes
                        // back, but only while still attached to an activity. Any other code has
                        // its server messages shown.
                        if (response.code == 100) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.document_deleted, Toast.LENGTH_LONG).show();
                                getActivity().onBackPressed();
                            }
                        } else
                            ServerInfoUtils.displayErrorMessages(getActivity(), response);
                        deleting = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error);
                        deleting = false;
                    }
                });
    }

    private void request() {
        ElectronicStorageData.GetElectronicStorageDocumentPreview(getActivity(), mDocumentFile.documentId,
                mDocumentFile.version, new Response.Listener<DocumentPreviewInfo>() {
                    @Override
                    public void onResponse(DocumentPreviewInfo response) {
                        // A response without a path shows the error view and is not stored, so the
                        // next resume or a tap on the error message tries again.
                        if (response.path != null) {
                            mDocumentPreviewInfo = response;
                            mFilePreview.loadUrl(mDocumentPreviewInfo.path);
                            mSwitcher.setDisplayedChild(VIEW_DATA);
                        } else
                            mSwitcher.setDisplayedChild(VIEW_ERROR);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwitcher.setDisplayedChild(VIEW_ERROR);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Formats the timestamp as day, full month name and four-digit year.
     */
    private String getDate(long timestamp) {
        return DateUtils.getFormattedDate(timestamp, "dd MMMM, yyyy");
    }

    @Override
    public String getTitle() {
        return mDocumentFile.documentName;
    }

}
