/*
 * Refresh-data response carrying the address array; serialVersionUID is fixed so serialized copies
 * stay compatible.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class AddressSet extends BaseRefreshData {
	@SerializedName("addressList") public Address[] addressList;

	private static final long serialVersionUID = 1L;
}
