/*
 * Holds one page of stored documents with its paging counters, and is parcelable so it can cross
 * Android component boundaries. Writing and reading follow a fixed order: a presence byte for the
 * list, then total, page and maxPage.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class DocumentsList implements Parcelable, Serializable {

    public ArrayList<DocumentFile> documentRecordList;

    public int total;

    public int page;

    public int maxPage;

    /**
     * A leading byte of 1 means a list was written, and 0 restores null rather than an empty list,
     * so callers still need to null-check documentRecordList. readList rebuilds each element with
     * the DocumentFile class loader.
     */
    protected DocumentsList(Parcel in) {
        if (in.readByte() == 1) {
            documentRecordList = new ArrayList<>();
            in.readList(documentRecordList, DocumentFile.class.getClassLoader());
        } else {
            documentRecordList = null;
        }
        total = in.readInt();
        page = in.readInt();
        maxPage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker byte lets the constructor tell a null list from a present one. An empty list
        // is still written with marker 1 and comes back empty, not null.
        if (documentRecordList == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(documentRecordList);
        }
        dest.writeInt(total);
        dest.writeInt(page);
        dest.writeInt(maxPage);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DocumentsList> CREATOR = new Parcelable.Creator<DocumentsList>() {
        @Override
        public DocumentsList createFromParcel(Parcel in) {
            return new DocumentsList(in);
        }

        @Override
        public DocumentsList[] newArray(int size) {
            return new DocumentsList[size];
        }
    };
}
