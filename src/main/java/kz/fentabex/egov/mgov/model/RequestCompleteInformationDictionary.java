/*
 * Holds one completed request as public fields, including a title in two languages and an array of
 * ResultsForDownload entries. toString picks the title by the default locale. getName picks a file
 * name by the app's language string resource, so the two can choose different languages.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;

public class RequestCompleteInformationDictionary {

    public String approvals;
    public String availableActions;
    public StatusGo statusGo;

    public String applicationCode;

    public String nameKz;
    public String nameRu;

    public ResultsForDownload[] resultsForDownload;

    public String status;

    public long updatedDate;

    public long appCreationDate;

    public String declaration;

    public String paymentInformation;

    public String recipientUin;

    public String recipientFullName;

    public boolean completed;

    public String declarantName;

    public String declarantIdentificationNumber;

    public String operatorIin;

    public String operatorName;

    public EDS eds;

    /**
     * Static text equal to the RequestStatus constant name TECH_ERROR, shared by every instance.
     */
    public static String ErrorCode = "TECH_ERROR";

    @Override
    public String toString() {
        // An RU default locale returns nameRu only when it is non-null; otherwise nameKz is
        // returned, or "" when that is null too. For example, an RU locale with nameRu null
        // returns nameKz.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            if (nameRu != null) {
                return nameRu;
            }
        }
        if (nameKz != null) {
            return nameKz;
        } else return "";
    }

    /**
     * index must lie in 0..GetDownloadsLength()-1, and resultsForDownload must be non-null for
     * this and the length call.
     */
    public String GetUrl(int index) {
        return this.resultsForDownload[index].url;
    }

    public int GetDownloadsLength() {
        return this.resultsForDownload.length;
    }

    /**
     * The generic name wins in any language. Otherwise the language resource "en" or "ru" selects
     * nameEn or nameRu when set, and everything else falls to nameKk, which may be null.
     */
    public String getName(Context context, int i) {
        if (this.resultsForDownload[i].name != null)
            return this.resultsForDownload[i].name;

        if (context.getString(R.string.language).equalsIgnoreCase("en"))
            if (this.resultsForDownload[i].nameEn != null)
                return this.resultsForDownload[i].nameEn;

        if (context.getString(R.string.language).equalsIgnoreCase("ru"))
            if (this.resultsForDownload[i].nameRu != null)
                return this.resultsForDownload[i].nameRu;

        return this.resultsForDownload[i].nameKk;
    }

}
