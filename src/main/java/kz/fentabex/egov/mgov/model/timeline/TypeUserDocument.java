/*
 * Timeline entry of kind USER_DOCUMENT: number, isBeginDate flag, issuing organisation and
 * document type as multilingual text.
 */
package kz.fentabex.egov.mgov.model.timeline;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class TypeUserDocument extends BaseInfoType {


    public boolean isBeginDate;

    public MultiLanguageText issueOrgName;

    public MultiLanguageText documentType;

    public String number;

    /**
     * True only when the Russian text of the document type equals this exact string, case and
     * spacing included.
     */
    public boolean isPassport(){
        return documentType.ruText.equals("ПАСПОРТ РК");
    }
}
