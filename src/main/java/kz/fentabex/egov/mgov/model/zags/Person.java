package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

/**
 * Person in ZAGS and birth records: IIN, birth date and flat name parts.
 */
public class Person extends PersonName {

	private static final long serialVersionUID = 1L;

	@SerializedName("iin")
	private String iin;
	@SerializedName("birthDate")
	private Long birthDate;

	public String getIin() {
		return iin;
	}

	public Long getBirthDate() {
		return birthDate;
	}
}
