/*
 * Timeline entry of kind USER_INFO, holding a multilingual birth place.
 */
package kz.fentabex.egov.mgov.model.timeline;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class TypeUserInfo extends BaseInfoType{
    public MultiLanguageText birthPlace;
}
