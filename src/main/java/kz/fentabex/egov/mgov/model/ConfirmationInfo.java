/*
 * Holds an isConfirmed flag and a dateOfConfirmation long, both read by Gson; the date stays 0
 * when its key is absent.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfirmationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("dateOfConfirmation")
	public long dateOfConfirmation;
	@SerializedName("isConfirmed")
	public boolean isConfirmed;
}
