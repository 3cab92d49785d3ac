/*
 * Timeline entry of kind USER_MARRIAGE: partner name, act number and a multilingual zags value.
 */
package kz.fentabex.egov.mgov.model.timeline;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class TypeUserMarriage extends BaseInfoType {
    public String partnerName;
    public String actNumber;
    public MultiLanguageText zags;
}
