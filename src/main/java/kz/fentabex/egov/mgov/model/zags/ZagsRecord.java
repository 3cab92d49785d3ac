/*
 * Act data shared by BirthRecord and MarriageRecord: a zags ZagsDictionaryItem, an act number and
 * a registration time under the keys zags, numberAkt and regDate.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZagsRecord implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes earlier serialized records
	 * unreadable.
	 */
	private static final long serialVersionUID = 2895485273180844285L;
	
	@SerializedName("zags")
	private ZagsDictionaryItem zags;
	@SerializedName("numberAkt")
	private String numberAkt;
	/**
	 * Primitive long, so an absent regDate reads as 0 rather than null.
	 */
	@SerializedName("regDate")
	private long regDate;

	public ZagsDictionaryItem getZags() {
		return zags;
	}

	public void setZags(ZagsDictionaryItem zags) {
		this.zags = zags;
	}

	public String getNumberAkt() {
		return numberAkt;
	}

	public void setNumberAkt(String numberAkt) {
		this.numberAkt = numberAkt;
	}

	public long getRegDate() {
		return regDate;
	}

	public void setRegDate(long regDate) {
		this.regDate = regDate;
	}
}
