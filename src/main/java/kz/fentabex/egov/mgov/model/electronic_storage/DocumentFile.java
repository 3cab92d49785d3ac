/*
 * Holds one stored document's metadata and moves it between Android components as a Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR is
 * the hook the platform uses to rebuild instances from that stream. A helper picks the
 * document-type label that matches the app's language string resource.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.LanguageName;

public class DocumentFile implements Parcelable, Serializable {

    public String documentId;

    public String documentName;

    public int version;

    public LanguageName nameDocumentType;

    public long dateSaving;

    public String url;

    public boolean usedInService;

    public boolean uploadedByUser;

    public boolean generated;

    public int size;

    /**
     * Compares the language resource string with "EN", then "RU"; any other value falls back to
     * kkText. nameDocumentType must be non-null, or this throws NullPointerException.
     */
    public String getCurrentLanguageDocumentType(Context context) {
        if (context.getString(R.string.language).equals("EN")) {
            return nameDocumentType.enText;
        } else if (context.getString(R.string.language).equals("RU")) {
            return nameDocumentType.ruText;
        } else {
            return nameDocumentType.kkText;
        }
    }

    /**
     * Must read the same types in the same sequence as writeToParcel; adding, removing or swapping
     * a field on only one side shifts every later read. Booleans arrive as bytes, and any non-zero
     * byte counts as true.
     */
    protected DocumentFile(Parcel in) {
        documentId = in.readString();
        documentName = in.readString();
        version = in.readInt();
        nameDocumentType = (LanguageName) in.readValue(LanguageName.class.getClassLoader());
        dateSaving = in.readLong();
        url = in.readString();
        usedInService = in.readByte() != 0;
        uploadedByUser = in.readByte() != 0;
        generated = in.readByte() != 0;
        size = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentId);
        dest.writeString(documentName);
        dest.writeInt(version);
        // writeValue records the runtime type before the data, so readValue in the constructor can
        // rebuild the object with the supplied class loader; null is accepted too.
        dest.writeValue(nameDocumentType);
        dest.writeLong(dateSaving);
        dest.writeString(url);
        // Booleans are written as 1 or 0 bytes because the constructor decodes them with
        // readByte() != 0.
        dest.writeByte((byte) (usedInService ? 1 : 0));
        dest.writeByte((byte) (uploadedByUser ? 1 : 0));
        dest.writeByte((byte) (generated ? 1 : 0));
        dest.writeInt(size);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DocumentFile> CREATOR = new Parcelable.Creator<DocumentFile>() {
        @Override
        public DocumentFile createFromParcel(Parcel in) {
            return new DocumentFile(in);
        }

        @Override
        public DocumentFile[] newArray(int size) {
            return new DocumentFile[size];
        }
    };
}
