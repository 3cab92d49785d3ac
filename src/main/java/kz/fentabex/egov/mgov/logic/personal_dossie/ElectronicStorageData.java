/*
 * Issues the electronic document storage calls: reading storage info, listing documents page by
 * page with optional filters, getting document types, previewing, uploading and deleting
 * documents. Every method fills a UrlEnum template with String.format, passing the session token
 * from SharedPreferencesUtils as the first argument. It then builds an MgovRequest for the
 * response class, tags it with the shared VOLLEY_TAG and adds it to the RequestManager queue
 * before returning it. The token is read at call time, so each request uses whatever token is
 * stored when the method runs.
 */
package kz.fentabex.egov.mgov.logic.personal_dossie;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;

import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentPreviewInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentsListInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicDocumentTypeInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicStorageInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.UploadFileInfo;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

public class ElectronicStorageData {

    /**
     * One tag for every request in this class, so a single Volley cancelAll with this tag drops
     * all pending storage calls at once.
     */
    public static final String VOLLEY_TAG = "ElectronicStorage";

    public static MgovRequest<ElectronicDocumentTypeInfo> GetElectronicStorageDocumentType(Context context,
                                                                                           String typeCode,
                                                                                           Response.Listener<ElectronicDocumentTypeInfo> callback,
                                                                                           Response.ErrorListener errorListener) {

        Class<ElectronicDocumentTypeInfo> responseType = ElectronicDocumentTypeInfo.class;
        // The token comes first and the type code second, so the template's placeholders must take
        // them in that order.
        String uri = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_TYPES.get(), SharedPreferencesUtils.getToken(context), typeCode);
        MgovRequest<ElectronicDocumentTypeInfo> request = new MgovRequest<ElectronicDocumentTypeInfo>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> DeleteElectronicStorageDocument(Context context,
                                                                                String typeCode,
                                                                               int documentId,
                                                                                Response.Listener<ResponseInfo> callback,
                                                                                Response.ErrorListener errorListener) {

        Class<ResponseInfo> responseType = ResponseInfo.class;
        // documentId is formatted as an int after the type code. The template's third placeholder
        // must accept an integer, or String.format throws.
        String uri = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_DELETE.get(), SharedPreferencesUtils.getToken(context), typeCode, documentId);
        MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(context,
                MgovRequest.Method.DELETE, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ElectronicDocumentTypeInfo> GetElectronicStorageUploadDocumentType(Context context,
                                                                                           String typeCode,
                                                                                           Response.Listener<ElectronicDocumentTypeInfo> callback,
                                                                                           Response.ErrorListener errorListener) {

        Class<ElectronicDocumentTypeInfo> responseType = ElectronicDocumentTypeInfo.class;
        // Takes the same arguments as GetElectronicStorageDocumentType but uses the upload-type
        // template; both read the body as ElectronicDocumentTypeInfo.
        String uri = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_UPLOAD_TYPE.get(), SharedPreferencesUtils.getToken(context), typeCode);
        MgovRequest<ElectronicDocumentTypeInfo> request = new MgovRequest<ElectronicDocumentTypeInfo>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> PostElectronicStorageDocument(Context context,
                                                                          UploadFileInfo uploadInfo,
                                                                          Response.Listener<ResponseInfo> callback,
                                                                          Response.ErrorListener errorListener) {

        Class<ResponseInfo> responseType = ResponseInfo.class;
        String uri = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_UPLOAD.get(), SharedPreferencesUtils.getToken(context));
        // The UploadFileInfo is serialized by a default Gson, so its field names become the JSON
        // keys, and the text is sent as the POST body. Only the token goes into this URL.
        String uploadInfoJson = new Gson().toJson(uploadInfo).toString();
        MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(context,
                MgovRequest.Method.POST, responseType, uri, uploadInfoJson, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<DocumentPreviewInfo> GetElectronicStorageDocumentPreview(Context context,
                                                                            String typeCode,
                                                                            int documentId,
                                                                            Response.Listener<DocumentPreviewInfo> callback,
                                                                            Response.ErrorListener errorListener) {

        Class<DocumentPreviewInfo> responseType = DocumentPreviewInfo.class;
        // Identifies the document by type code plus numeric id, the same pair the delete call
        // uses.
        String uri = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENT_PREVIEW.get(), SharedPreferencesUtils.getToken(context), typeCode, documentId);
        MgovRequest<DocumentPreviewInfo> request = new MgovRequest<DocumentPreviewInfo>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ElectronicStorageInfo> GetElectronicStorageInfo(Context context,
                                                                             Response.Listener<ElectronicStorageInfo> callback,
                                                                             Response.ErrorListener errorListener) {

        Class<ElectronicStorageInfo> responseType = ElectronicStorageInfo.class;
        // Needs only the token; no other argument is formatted into this template.
        String uri = String.format(UrlEnum.ELECTRONIC_STORAGE_INFO.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<ElectronicStorageInfo> request = new MgovRequest<ElectronicStorageInfo>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<DocumentsListInfo> GetDocumentsListFiltered(Context context,
                                                                            int page,
                                                                            Long startDateMillis,
                                                                            Long endDateMillis,
                                                                            boolean isUserStorage,
                                                                            boolean isServiceStorage,
                                                                            String docType,
                                                                      Response.Listener<DocumentsListInfo> callback,
                                                                      Response.ErrorListener errorListener) {
        Class<DocumentsListInfo> responseType = DocumentsListInfo.class;
        // The base list URL takes the token and the page number; the optional filters below are
        // appended to it.
        String uri = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENTS_LIST.get(), SharedPreferencesUtils.getToken(context), page);

        String attribute = null;

        // User storage wins. With both flags true the attribute is GENERATED, with only
        // isServiceStorage it is UPLOAD, and with neither no attribute parameter is added.
        if (isUserStorage) attribute = "GENERATED";
        else if (isServiceStorage) attribute = "UPLOAD";
        // Each filter is joined with '&', so the formatted template is expected to carry a query
        // part already.
        if (attribute != null)  uri += "&attribute=" + attribute;

        // Null bounds are left out rather than sent; set values go in as raw millisecond numbers.
        if (startDateMillis != null)  uri += "&start=" + startDateMillis;
        if (endDateMillis != null)  uri += "&end=" + endDateMillis;

        // TextUtils.isEmpty skips both a null and an empty type; a non-empty type is appended as
        // given, without URL encoding.
        if (!TextUtils.isEmpty(docType)) uri += "&type=" + docType;

        // Take page 2, isUserStorage false, isServiceStorage true, start null, end 5000 and
        // docType "". The URL is then the formatted base followed by "&attribute=UPLOAD&end=5000".
        MgovRequest<DocumentsListInfo> request = new MgovRequest<DocumentsListInfo>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<DocumentsListInfo> GetDocumentsList(Context context,
                                                                  int page,
                                                                      Response.Listener<DocumentsListInfo> callback,
                                                                      Response.ErrorListener errorListener) {

        Class<DocumentsListInfo> responseType = DocumentsListInfo.class;
        // Uses the same base URL as the filtered variant, with no parameters appended.
        String uri = String.format(UrlEnum.ELECTRONIC_STORAGE_DOCUMENTS_LIST.get(), SharedPreferencesUtils.getToken(context), page);
        MgovRequest<DocumentsListInfo> request = new MgovRequest<DocumentsListInfo>(context,
                MgovRequest.Method.GET, responseType, uri, null, callback, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
