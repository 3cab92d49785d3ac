/*
 * Maps one request's state from JSON through Gson @SerializedName keys into private fields, with
 * inner classes for the statusGo block, its three-language name, the approval process list and the
 * eds block. Text shown to the user is picked from the default Locale. Several inner getters turn
 * a null into "" so callers can display values without checks. The outer getters and setters pass
 * fields through unchanged.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;

public class RequestState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read only through getApprovalProcessInfos. It is null when the key is absent.
     */
    @SerializedName("approvalProcessInfos")
    private ProcessInfo[] approvalProcessInfos;

    @SerializedName("status")
    private RequestStatus mStatus;

    @SerializedName("declarantIdentificationNumber")
    private String mDeclarantIdentificationNumber;

    @SerializedName("declarantName")
    private String mDeclarantName;

    @SerializedName("applicationCode")
    private String mApplicationCode;

    @SerializedName("nameRu")
    private String mNameRu;

    @SerializedName("nameKz")
    private String mNameKz;

    /**
     * Boxed Long, so it is null rather than 0 when the key is absent; callers that unbox it must
     * check first.
     */
    @SerializedName("updatedDate")
    private Long mUpdatedDate;

    @SerializedName("resultsForDownload")
    private DownloadableResult[] mResultsForDownload;

    @SerializedName("eds")
    private Eds mEds;

    @SerializedName("statusGo")
    private StatusGo statusGo;


    /**
     * Keeps the code as text, which getCode and getCodeAsString read in two different ways.
     */
    public class StatusGo implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("code")
        private String code;

        @SerializedName("name")
        private StatusGoName name;

        /**
         * Parses with Integer.parseInt, so "002" gives 2 with the leading zeros dropped. A null or
         * non-numeric code throws NumberFormatException.
         */
        public int getCode() {
            return Integer.parseInt(code);
        }

        /**
         * Compares the exact text, so "002" gives R.string.found, while "2" gives notfound even
         * though getCode returns 2 for both. code must be non-null.
         */
        public String getCodeAsString(Context context) {
            if (code.equals("002")) {
                return context.getString(R.string.found);
            }
            return context.getString(R.string.notfound);
        }

        @Override
        public String toString(){
            return name.toString();
        }

    }

    public class StatusGoName implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("en")
        private String en;

        @SerializedName("kk")
        private String kk;

        @SerializedName("ru")
        private String ru;


        @Override
        public String toString(){
            // EN gives en and RU gives ru; any other default language, such as kk or de, gives kk.
            // The chosen value is returned even when null, with no fallback to another language.
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("EN")){
                return this.en;
            }
            else if(Locale.getDefault().getLanguage().equalsIgnoreCase("RU")){
                return this.ru;
            }
            return this.kk;
        }

    }

    /**
     * Approval process entry; both getters return "" instead of null.
     */
    public class ProcessInfo implements Serializable {

        @SerializedName("requestNumber")
        private String requestNumber;

        @SerializedName("approvals")
        public ApprovalsInfo[] approvals;

        @SerializedName("status")
        private String status;

        @SerializedName("name")
        public LanguageName name;

        public String getRequestNumber(){
            return this.requestNumber == null ? "" : this.requestNumber;
        }

        public String getStatus(){
            return this.status == null ? "" : this.status;
        }

        /**
         * One approval inside a process. Every getter maps a null field to "" so a list of
         * approvals can be rendered directly.
         */
        public class ApprovalsInfo implements Serializable {

            @SerializedName("uin")
            private String uin;

            @SerializedName("status")
            private String status;

            @SerializedName("name")
            private String name;

            public String getUin(){
                return this.uin == null ? "" : this.uin;
            }

            public String getStatus(){
                return this.status == null ? "" : this.status;
            }

            public String getName(){
                return this.name == null ? "" : this.name;
            }

        }

    }

    public class Eds implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("fullName")
        private String fullName;

        @SerializedName("iin")
        private String iin;

        @SerializedName("bin")
        private String bin;

        @SerializedName("organization")
        private String organization;

        @SerializedName("status")
        private String status;

        @SerializedName("issuer")
        private String issuer;

        @SerializedName("createdDate")
        private long createdDate;

        @SerializedName("endedDate")
        private long endedDate;

        /**
         * Returns "" when organization is null.
         */
        public String getOrganization(){
            return organization != null ? organization : "";
        }
    }

    public RequestStatus getStatus() {
        return mStatus;
    }

    public void setStatus(RequestStatus status) {
        mStatus = status;
    }

    public String getDeclarantIdentificationNumber() {
        return mDeclarantIdentificationNumber;
    }

    public void setDeclarantIdentificationNumber(String declarantIdentificationNumber) {
        mDeclarantIdentificationNumber = declarantIdentificationNumber;
    }

    public String getDeclarantName() {
        return mDeclarantName;
    }

    public void setDeclarantName(String declarantName) {
        mDeclarantName = declarantName;
    }

    public String getApplicationCode() {
        return mApplicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        mApplicationCode = applicationCode;
    }

    public String getNameRu() {
        return mNameRu;
    }

    public void setNameRu(String nameRu) {
        mNameRu = nameRu;
    }

    public String getNameKz() {
        return mNameKz;
    }

    public void setNameKz(String nameKz) {
        mNameKz = nameKz;
    }

    public Long getUpdatedDate() {
        return mUpdatedDate;
    }

    public void setUpdatedDate(Long updatedDate) {
        mUpdatedDate = updatedDate;
    }

    public DownloadableResult[] getResultsForDownload() {
        return mResultsForDownload;
    }

    public void setResultsForDownload(DownloadableResult[] resultsForDownload) {
        mResultsForDownload = resultsForDownload;
    }

    /**
     * Null when the statusGo key is absent.
     */
    public StatusGo getStatusGo() { return statusGo; }

    /**
     * Returns the field's own array, so writes to its elements change this object.
     */
    public ProcessInfo[] getApprovalProcessInfos(){
       return this.approvalProcessInfos;
    }

}
