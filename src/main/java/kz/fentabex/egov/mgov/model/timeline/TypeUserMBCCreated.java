/*
 * Timeline entry of kind USER_MBC_CREATED with nothing beyond the inherited type and date.
 */
package kz.fentabex.egov.mgov.model.timeline;

public class TypeUserMBCCreated extends BaseInfoType {

}
