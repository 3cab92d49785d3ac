/*
 * Wraps a response status and a page of documents, and is parcelable for passing between
 * components. Both members go through writeValue and readValue, which put a type tag before each
 * object, so both sides must keep the same order.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class DocumentsListInfo implements Parcelable, Serializable{

    public ResponseInfo responseInfo;

    public DocumentsList myDocuments;

    /**
     * Reads responseInfo first and then myDocuments, matching writeToParcel; either can come back
     * null if null was written.
     */
    protected DocumentsListInfo(Parcel in) {
        responseInfo = (ResponseInfo) in.readValue(ResponseInfo.class.getClassLoader());
        myDocuments = (DocumentsList) in.readValue(DocumentsList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(responseInfo);
        dest.writeValue(myDocuments);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DocumentsListInfo> CREATOR = new Parcelable.Creator<DocumentsListInfo>() {
        @Override
        public DocumentsListInfo createFromParcel(Parcel in) {
            return new DocumentsListInfo(in);
        }

        @Override
        public DocumentsListInfo[] newArray(int size) {
            return new DocumentsListInfo[size];
        }
    };
}
