/*
 * Lists phones, each holding its certificate data.
 */
package kz.fentabex.egov.mgov.model.approval;

public class MSignInfo {
	public Phone[] phones;
}
