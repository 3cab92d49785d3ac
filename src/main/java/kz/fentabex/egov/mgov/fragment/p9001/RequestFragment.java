/*
 * Collects a request form for service P90_01: three free-text fields, a date chosen in a dialog
 * that holds a DatePicker, an inspection picked from a list loaded over the network, and one
 * attached document. A chosen file is checked for extension and size, then sent by the inner
 * UploadFile task as a hand-built multipart POST; the documentId in the reply becomes
 * mHedDocumentId. The callbacks for text, date, inspection and upload write shared state (mDate,
 * inspection, mHedDocumentId) that isFormValid and getRequestParams read. The same parameter
 * object serves the EDS, MSign and OTP signing paths of ButtonSignService.
 */
package kz.fentabex.egov.mgov.fragment.p9001;

import static org.apache.commons.io.IOUtils.closeQuietly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonSignService;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.fragment.FileChooser;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.model.ForestryAndFaunaInspection;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for service P90_01. Signing is enabled only once a document is uploaded, the three text
 * fields are filled, a date is set and an inspection is picked. Every input listener re-checks
 * isFormValid and enables the sign button; only picking a new file disables it again.
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, View.OnClickListener, DatePicker.OnDateChangedListener,
        ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    /**
     * Built in code rather than from the layout, and shown only inside mDateDialog.
     */
    private DatePicker mDatePicker;
    private ButtonSignService mSignButton;
    private ButtonWithLoader mLoadFile;
    /**
     * Date as day-month-year text; getRequestParams reads it with the pattern dd-MM-yyyy.
     */
    private String mDate;
    private MGOVPicker mDateDialogPicker;
    private CustomDialog mDateDialog;
    private TextView mFileNameTextView;
    private EditText mBuildingEditText;
    private EditText mDescriptionEditText;
    private EditText mTypeEditText;

    /**
     * Null until an upload succeeds, and reset to null whenever a new file is accepted, which
     * keeps isFormValid false while that file uploads.
     */
    private String mHedDocumentId;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, compared with File.length in validateAttach.
     */
    private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;
    /**
     * Split on commas in validateAttach and matched against the lowercased extension.
     */
    private static final String FILE_EXTENSIONS = "png,gif,bmp,jpg,jpeg,jfif,jpe,pdf";
    /**
     * Sent as the document-type part of the multipart upload.
     */
    private static final String HED_DOCUMENT_CODE = "D15088";
    private MGOVPicker mInspectionPicker;
    private CustomDialog mInspectionDialog;
    /**
     * Null until a list item is clicked, so isFormValid stays false until then.
     */
    private ForestryAndFaunaInspection inspection;

    /**
     * Arguments go through setArguments, so the framework keeps them when it recreates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_p90_01_request, container, false);

        mDateDialogPicker  = (MGOVPicker) view.findViewById(R.id.pickerDate);
        mInspectionPicker  = (MGOVPicker) view.findViewById(R.id.inspection_picker);

        mLoadFile = (ButtonWithLoader) view.findViewById(R.id.load_file);
        mLoadFile.setOnClickListener(this);

        mSignButton = (ButtonSignService) view.findViewById(R.id.next_button);
        // The fragment passes itself twice: once for the signing parameters and once for form
        // validation.
        mSignButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());

        mFileNameTextView = (TextView) view.findViewById(R.id.p9001_filename);
        mBuildingEditText = (EditText) view.findViewById(R.id.building_edittext);
        mDescriptionEditText = (EditText) view.findViewById(R.id.description_edittext);
        mTypeEditText = (EditText) view.findViewById(R.id.type_edittext);

        // All three fields share one watcher, so afterTextChanged cannot tell which field changed
        // and re-checks the whole form.
        mBuildingEditText.addTextChangedListener(this);
        mDescriptionEditText.addTextChangedListener(this);
        mTypeEditText.addTextChangedListener(this);

        // Calendar.MONTH is zero-based, so one is added for the displayed month.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // This first value has no zero padding: day 7 of the third month gives "7-3-" plus the
        // year. onDateChanged writes a padded month.
        mDate = day + "-" + month + "-" + year;
        mDatePicker = new DatePicker(getActivity());
        mDatePicker.setId(0);
        // init takes the zero-based month unchanged and registers this fragment, so each spinner
        // change calls onDateChanged.
        mDatePicker.init(year, Calendar.getInstance().get(Calendar.MONTH),
                day, this);
        mDatePicker.setCalendarViewShown(false);
        // The lower bound is the current moment, so earlier days cannot be selected.
        mDatePicker.setMinDate(new Date().getTime());
        // Keeps the picker's inner fields from taking focus, so values change only through the
        // spinners.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mDateDialogPicker.setText(mDate);

        mDateDialog = new CustomDialog(getActivity(), 2, mDatePicker);
        mInspectionDialog = new CustomDialog(getActivity(), 2);

        // The label is updated from mDate only when the dialog is closed; spinner changes before
        // that update mDate alone.
        mDateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDateDialogPicker.setText(mDate);
                mDateDialog.dismiss();
            }
        });

        mDateDialogPicker.bindDialog(mDateDialog);
        mInspectionPicker.bindDialog(mInspectionDialog);

        // Runs on every view creation. Until the reply arrives, this fragment has given the
        // inspection dialog no items.
        getInspections();

        return view;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P90_01.get();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity)getActivity()).showHeader(true);
    }

    /**
     * The EDS, MSign and OTP paths all sign the same parameters from getRequestParams.
     */
    @Override
    public JSONObject getParamsForEDS() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getRequestParams();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getRequestParams();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * The user's IIN from shared preferences is sent both as declarantUin and as iin. If put
     * throws JSONException, the trace is printed and the object built so far is returned.
     */
    private JSONObject getRequestParams(){
        JSONObject params = new JSONObject();
        try {
            params.put("declarantUin", getIIN());
            params.put("date", DateUtils.convertStringToDate(mDate, "dd-MM-yyyy"));
            params.put("iin", getIIN());
            params.put("objectForm", mBuildingEditText.getText().toString());
            params.put("objectPlace", mDescriptionEditText.getText().toString());
            params.put("objectType", mTypeEditText.getText().toString());
            params.put("file", getFileArray());
            params.put("selectedInspection", inspection.getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Always exactly one element: the id from the last successful upload.
     */
    private JSONArray getFileArray() {
        JSONArray files = new JSONArray();
        files.put(mHedDocumentId);
        return files;
    }

    /**
     * Only the month is zero-padded. monthOfYear 2 becomes 3 and gives "d-03-y"; monthOfYear 10
     * becomes 11 and gives "d-11-y". The day stays as it is.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        String date = "";
        int new_month = monthOfYear + 1;
        if (new_month < 10) {
            date = dayOfMonth + "-0" + new_month + "-" + year;
        } else {
            date = dayOfMonth + "-" + new_month + "-" + year;
        }
        mDate = date;

        // An invalid form does not disable the button here; this call can only enable it.
        if (isFormValid()) {
            mSignButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after any edit in any of the three fields.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (isFormValid()) {
            mSignButton.setEnabled(true);
        }
    }

    /**
     * Loads the inspection list through a Volley callback and fills mInspectionDialog with a copy
     * of it.
     */
    private void getInspections() {
        DictionaryData.getForestryAndFaunaInspections(getContext(), getServicePrefix(), new Response.Listener<ArrayList<ForestryAndFaunaInspection>>() {
            @Override
            public void onResponse(final ArrayList<ForestryAndFaunaInspection> inspections) {
                mInspectionDialog.setItems(new ArrayList<>(inspections), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes the original list; the dialog holds a copy in the
                        // same order, so the positions match.
                        inspection = inspections.get(i);
                        mInspectionPicker.setText(inspection.getNameRu());
                        mInspectionDialog.dismiss();
                        if (isFormValid()) {
                            mSignButton.setEnabled(true);
                        }
                    }
                }, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a failed load, inspection stays null, so the form cannot become valid.
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the load_file button registers this listener.
        switch (view.getId()) {
            case R.id.load_file:
                addFile();
                break;
        }
    }

    private void addFile() {
        // FileChooser returns its result through onActivityResult.
        startActivityForResult(
                new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser leaves the earlier file name and document id untouched.
        if (resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra(ExtrasUtils.EXTRA_GET_FILE_NAME);
            String path = data.getStringExtra("FilePath");
            File file = new File(path);

            // A rejected file changes no state, and the earlier upload stays in use.
            if (!validateAttach(file)) return;

            mFileNameTextView.setText(name);
            // The old id is cleared and signing is disabled before the upload starts, so the
            // earlier document cannot be signed while the new one is in flight. onPostExecute
            // enables the button again on success.
            mHedDocumentId = null;
            mSignButton.setEnabled(false);

            uploadToHed(file);
        }
    }

    private boolean validateAttach(File file) {
        // Takes the text after the last dot. "scan.PDF" gives "PDF", which is lowercased to "pdf"
        // and accepted. A name with no dot makes lastIndexOf return -1, so the whole name is
        // checked.
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        System.out.println("ext: " + extension);

        if (!Arrays.asList(FILE_EXTENSIONS.split(",")).contains(extension.toLowerCase())) {
            openDialog(R.string.p66_01_file_format_error);
            return false;
        }

        // A 3,000,000-byte file is over the 2,097,152-byte limit and is rejected.
        if (file.length() > MAX_FILE_SIZE) {
            openDialog(R.string.p66_01_file_overflow_error);
            return false;
        }

        return true;
    }

    /**
     * The upload runs off the main thread; its result comes back in UploadFile.onPostExecute.
     */
    private void uploadToHed(File file) {
        String filePath = file.getAbsolutePath();
        new UploadFile(filePath, getContext(), getServicePrefix(), HED_DOCUMENT_CODE).execute();
    }

    private void openDialog(int message) {
        CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * All six conditions must hold: an uploaded document id, three non-empty text fields, a
     * non-empty date and a chosen inspection.
     */
    @Override
    public boolean isFormValid() {
        return mHedDocumentId != null
                && !mBuildingEditText.getText().toString().isEmpty()
                && !mDescriptionEditText.getText().toString().isEmpty()
                && !mDate.isEmpty()
                && !mTypeEditText.getText().toString().isEmpty()
                && inspection != null;
    }

    /**
     * An inner class, so onPostExecute can write mHedDocumentId and reach mSignButton of the
     * enclosing fragment. doInBackground runs in the background and onPostExecute on the main
     * thread.
     */
    class UploadFile extends AsyncTask<Void, Void, String> {

        private String filepath;
        private Context context;
        private String prefix;
        private String docType;
        /**
         * Set in upload and sent as the document-name part.
         */
        private String fileName;

        public UploadFile(String path, Context context, String prefix, String docType) {
            this.filepath = path;
            this.context = context;
            this.prefix = prefix;
            this.docType = docType;
        }

        /**
         * Writes a multipart body with three parts (file, document-name, document-type) and
         * returns the response body. Any exception makes it return an empty string.
         */
        protected String upload(Void... param) {

            // each upload gets its own random multipart boundary
            String boundaryString = UUID.randomUUID().toString().replace("-", "");
            FileInputStream fileInputStream = null;
            HttpURLConnection connection = null;
            DataOutputStream request = null;

            try {
                File file = new File(this.filepath);
                fileName = file.getName();
                Log.v("upload file name", fileName);
                fileInputStream = new FileInputStream(file);

                // The service prefix becomes the first path segment: prefix "p" gives
                // "/p/rest/hed/upload", appended to the services base path.
                String serviceUrl = String.format("/%s/rest/hed/upload", prefix);

                URL url = new URL(UrlEnum.SERVICES_BASE_PATH.get() + serviceUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);

                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                // The code header carries the IIN from SecurityUtils.encryptIin, and
                // X-Egov-Mobile-Sso carries the stored token.
                connection.setRequestProperty("code", SecurityUtils.encryptIin(context));
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);
                connection.setRequestProperty("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));

                request = new DataOutputStream(connection.getOutputStream());
                request.writeBytes("--" + boundaryString + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"file\""
                        + "\r\n");
                request.writeBytes("Content-Type: application/octet-stream" + "\r\n");
                request.writeBytes("\r\n");

                // The buffer is sized from available(), up to 5 MiB. For a 1,500,000-byte file,
                // one read fills it; then available() returns 0, a zero-length read returns 0 and
                // the loop ends.
                int maxBufferSize = 5 * 1024 * 1024;

                int bytesAvailable = fileInputStream.available();
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    request.write(buffer, 0, bytesRead);

                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // The CRLF ends the file data before the next boundary line.
                request.writeBytes("\r\n");
                request.writeBytes("--" + boundaryString + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"document-name\""
                        + "\r\n");
                request.writeBytes("Content-Type: text/plain" + "\r\n");
                request.writeBytes("\r\n");
                // The name is written as UTF-8 bytes because writeBytes would keep only the low
                // byte of each char.
                request.write(fileName.getBytes("UTF-8"));

                request.writeBytes("\r\n");
                request.writeBytes("--" + boundaryString + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"document-type\""
                        + "\r\n");
                request.writeBytes("Content-Type: text/plain" + "\r\n");
                request.writeBytes("\r\n");
                request.writeBytes(docType);

                request.writeBytes("\r\n");
                // The boundary with a trailing "--" closes the multipart body.
                request.writeBytes("--" + boundaryString + "--" + "\r\n");

                // Opening the input stream sends the request; an HTTP error status makes it throw,
                // which the catch below turns into an empty result.
                InputStream responseStream = connection.getInputStream();

                String response = convertStreamToString(responseStream);

                fileInputStream.close();
                responseStream.close();

                request.flush();
                request.close();

                return response;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after the explicit closes above; closeQuietly ignores exceptions from
                // closing a second time.
                closeQuietly(fileInputStream);
                closeQuietly(request);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The reply is read as a JSON object whose documentId becomes the document id; the
            // form is then re-checked.
            if (result != null && (!result.equals(""))) {
                Log.v("file upload result", result);

                JsonParser parser = new JsonParser();
                JsonObject o = parser.parse(result).getAsJsonObject();
                mHedDocumentId = o.get("documentId").getAsString();
                if (isFormValid()) {
                    mSignButton.setEnabled(true);
                }
            } else {
                // Reached for an empty result; the document id stays null and signing stays
                // disabled.
                Log.v("fail to upload file", "");
                openDialog(R.string.file_error_upload);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return upload(params);
        }
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator. A read IOException
     * is rethrown unchecked, and the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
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
}
