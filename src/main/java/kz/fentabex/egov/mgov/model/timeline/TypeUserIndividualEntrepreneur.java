/*
 * Timeline entry of kind USER_INDIVIDUAL_ENTREPRENEUR, holding a multilingual name.
 */
package kz.fentabex.egov.mgov.model.timeline;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class TypeUserIndividualEntrepreneur extends BaseInfoType {
    public MultiLanguageText name;
}
