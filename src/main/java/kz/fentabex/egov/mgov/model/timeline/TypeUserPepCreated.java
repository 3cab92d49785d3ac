/*
 * Timeline entry of kind USER_PEP_CREATED with nothing beyond the inherited type and date.
 */
package kz.fentabex.egov.mgov.model.timeline;

public class TypeUserPepCreated extends BaseInfoType {

}
