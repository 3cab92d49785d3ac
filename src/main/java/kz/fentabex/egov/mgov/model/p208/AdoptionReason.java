/*
 * Serializable holder for the document behind an adoption: the issuing organisation, the number, a
 * dictionary-typed document kind and two dates. Gson maps each field by the JSON key in its
 * annotation, and plain getters and setters expose the fields. The dates are boxed Long values, so
 * they can be null when absent.
 */
package kz.fentabex.egov.mgov.model.p208;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import kz.fentabex.egov.mgov.model.zags.DictionaryItem;

public class AdoptionReason implements Serializable{

    /**
     * Fixed version id for Java serialization. Changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = -2290123559825243759L;

    /**
     * A public no-argument constructor lets the object be built empty and then filled through its
     * setters.
     */
    public AdoptionReason() { }

    /**
     * The JSON keys match the field names, so renaming a field in code does not change the wire
     * format.
     */
    @SerializedName("documentIssueOrganisation")
    private String documentIssueOrganisation;
    @SerializedName("documentNumber")
    private String documentNumber;
    @SerializedName("documentType")
    private DictionaryItem documentType;
    /**
     * Nullable Long timestamp. Its unit is not fixed here.
     */
    @SerializedName("documentBeginDate")
    private Long documentBeginDate;
    @SerializedName("judgementBeginDate")
    private Long judgementBeginDate;

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getDocumentIssueOrganisation() {
        return documentIssueOrganisation;
    }

    public void setDocumentIssueOrganisation(String documentIssueOrganisation) {
        this.documentIssueOrganisation = documentIssueOrganisation;
    }

    public Long getDocumentBeginDate() {
        return documentBeginDate;
    }

    public void setDocumentBeginDate(Long documentBeginDate) {
        this.documentBeginDate = documentBeginDate;
    }

    public DictionaryItem getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DictionaryItem documentType) {
        this.documentType = documentType;
    }

    public Long getJudgementBeginDate() {
        return judgementBeginDate;
    }

    public void setJudgementBeginDate(Long judgementBeginDate) {
        this.judgementBeginDate = judgementBeginDate;
    }
}
