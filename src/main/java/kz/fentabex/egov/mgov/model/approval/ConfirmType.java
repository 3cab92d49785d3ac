/*
 * A confirmation method with its code, prompt message and display name.
 */
package kz.fentabex.egov.mgov.model.approval;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageName;

public class ConfirmType implements Serializable {
	public ConfirmTypeCode code;
	public MultiLanguageName message;
	public MultiLanguageName name;

	/**
	 * Requires name to be set.
	 */
	public String toString() {
		return name.toString();
	}
}
