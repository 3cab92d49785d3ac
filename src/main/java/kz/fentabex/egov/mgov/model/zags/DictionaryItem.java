/*
 * Coded dictionary entry with a code, a localized name and a nullable change time, each bound to
 * its JSON key. Address, ChangeFioRecord, ParenthoodRecord and PersonExpanded use it for zags,
 * country, district, region and citizenship values.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import kz.fentabex.egov.mgov.model.approval.LocalizedValues;

public class DictionaryItem implements Serializable {

	private static final long serialVersionUID = -2290123559825243769L;
	@SerializedName("code")
	private String code;
	@SerializedName("name")
	private LocalizedValues name;
	/**
	 * Nullable Long: a missing changeDate stays null instead of 0.
	 */
	@SerializedName("changeDate")
	private Long changeDate;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public LocalizedValues getName() {
		return name;
	}
	public void setName(LocalizedValues name) {
		this.name = name;
	}
	public Long getChangeDate() {
		return changeDate;
	}
	public void setChangeDate(Long changeDate) {
		this.changeDate = changeDate;
	}
}
