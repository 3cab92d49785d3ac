/*
 * Sends documents to HED upload endpoints in two ways. The first path builds a JSON object with
 * the file embedded as Base64 and queues it through MgovRequest. The second writes a multipart
 * POST by hand over HttpURLConnection inside an AsyncTask. getHedJsonObject builds the same name,
 * type and Base64 file fields as form pairs. Both Base64 helpers read the whole file into memory
 * through loadFile. The multipart path reports through Volley-style listeners on the main thread:
 * an empty result becomes a VolleyError, and any other result is parsed into DocUploadResponse.
 */
package kz.fentabex.egov.mgov.logic.hed;

import static org.apache.commons.io.IOUtils.closeQuietly;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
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
import java.util.List;

import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.hed.DocUploadResponse;
import kz.fentabex.egov.mgov.utils.Base64;
import kz.fentabex.egov.mgov.utils.SecurityUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HEDRequestData {

    /**
     * Builds the JSON document for an upload to HED
     *
     * @param iin iin
     * @param type Type
     * @param file File
     * @return JSONObject with data, or null on error
     */
    public static  JSONObject getJsonObject(Context context, String iin, String type, File file, String cookie){
        JSONObject document = new JSONObject();
        try {
            // The file is read fully into memory and embedded as Base64 text, so the JSON grows to
            // about four thirds of the file size.
            document.put("file", encodeFileToBase64Binary(file));
            document.put("name", file.getName());
            document.put("type", type);
            document.put("iin", iin);
        } catch (JSONException e) {
            e.printStackTrace();
            // A null return means the document could not be built, so callers must check for it
            // before passing it to uploadToHed, which calls toString on it.
            document = null;
        }
        return document;
    }

    /**
     * Builds the form parameters for an upload to HED
     *
     * @param type Type
     * @param file File
     * @return List of name-value pairs
     */
    public static  List<NameValuePair> getHedJsonObject(String type, File file){
        List<NameValuePair> document = new ArrayList<NameValuePair>(2);
        document.add(new BasicNameValuePair("document-name", file.getName()));
        document.add(new BasicNameValuePair("document-type", type));
        // The file content travels as Base64 text in an ordinary form field.
        document.add(new BasicNameValuePair("file", encodeFileToBase64Binary(file)));
        return document;
    }

    /**
     * Automatically encodes file as Base64 String
     */
    private static String encodeFileToBase64Binary(File file) {
        String encodedFile = null;
        byte[] buffer = new byte[0];
        try {
            // On a read failure the exception is printed and the buffer stays empty, so encoding
            // continues with no content instead of propagating the error.
            buffer = loadFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Base64 output is ASCII, so building the String with the platform charset keeps it
        // intact.
        byte[] encoded = Base64.encodeBytesToBytes(buffer);
        encodedFile = new String(encoded);

        return encodedFile;
    }

    /**
     * Converts file to array of bytes
     *
     * @param file File
     * @return Array of bytes
     */
    private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {

        long length = file.length();
        // The array is sized from the length the file reports at this moment.
        byte[] bytes = new byte[(int)length];

        int offset = 0;
        int numRead = 0;
        // A single read may return fewer bytes than asked, so the loop continues until the array
        // is full or read returns -1 at end of stream.
        while (offset < bytes.length
                && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // For example, if the file shrinks from 100 to 80 bytes after its length was taken, offset
        // ends at 80 and this throws instead of returning a partly filled array.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        return bytes;
        } finally {
            // The stream is closed in finally on both the normal and the throwing path.
            is.close();
        }
    }

    /**
     * Class for uploading a file
     */
    static class UploadFile extends AsyncTask {

        private String filepath;
        private String fileName;
        private Context context;
        private String docType;
        /**
         * Used as the first path segment of the upload URL; uploadToHed2 passes the IIN here.
         */
        private String prefix;
        private Response.Listener<DocUploadResponse> listener;
        private Response.ErrorListener errorListener;

        public UploadFile(String filepath, Context context, String prefix, String docType, Response.Listener<DocUploadResponse> listener, Response.ErrorListener errorListener) {
            this.filepath = filepath;
            this.context = context;
            this.prefix = prefix;
            this.docType = docType;
            this.listener = listener;
            this.errorListener = errorListener;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread and returns the raw response text, or an empty string on
            // failure.
            return  uploadFile((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so listener callbacks can touch the UI; the empty string
            // produced by uploadFile's catch block is the failure signal.
            logUploadResult((String) o);
            if (o.equals("")) errorListener.onErrorResponse(new VolleyError("upload failed"));
            else listener.onResponse(new Gson().fromJson((String) o, DocUploadResponse.class));
        }

        protected String uploadFile(Void... params) {
            // the token also serves as the multipart boundary
            String COOKIES_HEADER = SharedPreferencesUtils.getToken(context);
            FileInputStream fis = null;
            DataOutputStream dos = null;
            HttpURLConnection conn = null;
            try {
                File sourceFile = new File(filepath);
                fileName = sourceFile.getName();
                Log.v("upload file name", fileName);

                fis = new FileInputStream(sourceFile);
                // For example, prefix "123" gives "/123/rest/hed/upload".
                String FILE_UPLOAD_PATH = String.format("/%s/rest/hed/upload", prefix);
                URL uploadUrl = new URL(UrlEnum.SERVICES_BASE_PATH.get() + FILE_UPLOAD_PATH);
                conn = (HttpURLConnection) uploadUrl.openConnection();
                conn.setDoInput(true); //allow inputs
                conn.setDoOutput(true); //allow outputs
                conn.setUseCaches(false); //do not use a chached copy
                conn.setRequestMethod("POST");
                // Adds a "code" header computed by SecurityUtils.encryptIin from the context.
                conn.setRequestProperty("code", SecurityUtils.encryptIin(context));
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+COOKIES_HEADER);
                conn.setRequestProperty("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));

                // Opening the output stream connects, so every header must be set before this
                // line.
                dos = new DataOutputStream(conn.getOutputStream());
                // The first part carries the raw file bytes under the form name "file".
                dos.writeBytes("--"+COOKIES_HEADER+"\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"file\"" + "\r\n");
                dos.writeBytes("Content-Type: application/octet-stream"+"\r\n");
                dos.writeBytes("\r\n");
                // FileInputStream.available gives the bytes left, and each chunk is capped at 5
                // MiB; a 12 MiB file is written as 5, 5 and 2 MiB, after which a zero-length read
                // returns 0 and ends the loop, and an empty file writes nothing.
                int bytesAvailable = fis.available(); //create a buffer of maximum size
                int maxBufferSize = 1024*1024*5;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fis.read(buffer, 0, bufferSize);
                while (bytesRead > 0) { //read file and write to buffer
                    dos.write(buffer, 0, bytesRead);
                    bytesAvailable = fis.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fis.read(buffer, 0, bufferSize);
                }
                // The CRLF closes the file part before the next boundary line.
                dos.writeBytes("\r\n");

                dos.writeBytes("--" + COOKIES_HEADER + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"document-name\"" + "\r\n");
                dos.writeBytes("Content-Type: text/plain" + "\r\n");
                dos.writeBytes("\r\n");
                // The file name is sent as UTF-8. writeBytes keeps only the low byte of each char,
                // so the document type should use single-byte characters.
                dos.write(fileName.getBytes("UTF-8"));
                dos.writeBytes("\r\n");

                dos.writeBytes("--" + COOKIES_HEADER + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"document-type\"" + "\r\n");
                dos.writeBytes("Content-Type: text/plain" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(docType);
                dos.writeBytes("\r\n");

                // A boundary followed by "--" marks the end of the multipart body.
                dos.writeBytes("--"+COOKIES_HEADER+"--" + "\r\n");

                // Reading the input stream sends the request and waits for the reply;
                // HttpURLConnection throws an IOException here for error statuses, which the catch
                // below turns into an empty result.
                InputStream is = conn.getInputStream();
                String responseString = convertStreamToString(is);

                fis.close();
                is.close();
                dos.flush();
                dos.close();
                return responseString;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                closeQuietly(fis);
                closeQuietly(dos);
                if (conn != null) {
                    // Disconnecting releases the connection whether the upload succeeded or
                    // failed.
                    conn.disconnect();
                }
            }
        }

        /**
         * Logs a non-empty result and parses it as a JSON object, discarding the parsed value.
         */
        protected void logUploadResult(String result){
            super.onPostExecute(result);
            if (result != null && !result.equals("")) {
                Log.v("file upload result", result);
                JsonParser parser = new JsonParser();
                parser.parse(result).getAsJsonObject();
            }
        }

    }

    /**
     * Sending file with HTTP POST
     *
     * @param file File
     * @return Request data
     */
    public static MgovRequest<DocUploadResponse> uploadToHed(Context context, String iin, JSONObject file, Response.Listener<DocUploadResponse> listener, Response.ErrorListener errorListener){
        // The IIN forms the first path segment, for example "/123/rest/hed/upload-attachment".
        String resUrl = String.format("/%s/rest/hed/upload-attachment", iin);
        String strReq = UrlEnum.SERVICES_BASE_PATH.get() + resUrl;
        // The body is the JSON text of the document built by getJsonObject.
        String reqBody = file.toString();
        MgovRequest<DocUploadResponse> req = new MgovRequest<DocUploadResponse>(context, Request.Method.POST, DocUploadResponse.class, strReq, reqBody, listener, errorListener);
        // Tagging with the IIN lets all pending uploads for one citizen be cancelled together.
        req.setTag(iin);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * Starts an asynchronous multipart upload of the file
     *
     * @param file File
     * @param type Type
     * @return Always null
     */
    public static MgovRequest<DocUploadResponse> uploadToHed2(Context context, String iin, File file, String type, Response.Listener<DocUploadResponse> listener, Response.ErrorListener errorListener){
        String resUrl = String.format("/%s/rest/hed/upload", iin);
        // The multipart task runs outside RequestManager, so tag-based cancellation does not reach
        // it, and results arrive only through the listeners.
        new UploadFile(file.getAbsolutePath(), context, iin, type, listener, errorListener).execute(new Void[0]);
        return null;
    }

    /**
     * Converts data stream to string
     * @param is Stream
     * @return String
     */
    private static String convertStreamToString(InputStream is) {
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            // readLine strips line terminators, so a multi-line reply is joined without newlines,
            // which leaves JSON content unchanged.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked; in uploadFile, the catch of Exception turns
            // it into an empty result.
            throw new RuntimeException(e);
        } finally {
            try {
                // The stream is closed here, so the caller's own close call that follows is a
                // second close.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
