/*
 * Uploads a JSON attachment payload to the document service, and provides helpers that read a
 * whole file into memory and Base64-encode it as a string.
 */
package kz.fentabex.egov.mgov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import kz.fentabex.egov.mgov.model.hed.DocUploadResponse;
import kz.fentabex.egov.mgov.utils.Base64;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.json.JSONObject;

public class HedData {

    public static MgovRequest<DocUploadResponse> uploadToHed(Context context,
                                                             String appName,
                                                             JSONObject data,
                                                             Response.Listener<DocUploadResponse> listener,
                                                             Response.ErrorListener errorListener) {
        String api = String.format("/%s/rest/hed/upload-attachment", appName);
        // Passes the DocUploadResponse class instead of a parser object; data must be non-null
        // because its toString becomes the POST body.
        MgovRequest request = new MgovRequest<>(context, Request.Method.POST, DocUploadResponse.class, UrlEnum.SERVICES_BASE_PATH.get() + api, data.toString(), listener, errorListener);
        request.setTag(appName);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static String encodeFileToBase64Binary(File file) {
        byte[] bytes = new byte[0];
        try {
            // If reading fails, the trace is printed and bytes stays empty, so an unreadable file
            // yields the encoding of zero bytes rather than an exception.
            bytes = loadFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] encoded = Base64.encodeBytesToBytes(bytes);
        return new String(encoded);
    }

    public static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {

        long length = file.length();

        byte[] bytes = new byte[(int) length];

        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so the loop keeps filling from offset until the
        // array is full or read returns -1; a 10-byte file read as 6 then 4 stops at offset 10.
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // A file that shrank after its length was taken leaves offset short, and this is reported
        // as a failure rather than returning a partly filled array.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
        } finally {
            // Closing in finally releases the stream on both the normal return and a thrown
            // IOException.
            is.close();
        }
    }



}
