/*
 * Timeline entry of kind USER_CHILDREN, carrying the child's full name.
 */
package kz.fentabex.egov.mgov.model.timeline;

public class TypeUserChildren extends BaseInfoType{
    public String childFullName;
}
