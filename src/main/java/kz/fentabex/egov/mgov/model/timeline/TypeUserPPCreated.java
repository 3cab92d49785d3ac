/*
 * Timeline entry of kind USER_PP_CREATED with nothing beyond the inherited type and date.
 */
package kz.fentabex.egov.mgov.model.timeline;

public class TypeUserPPCreated extends BaseInfoType {

}
