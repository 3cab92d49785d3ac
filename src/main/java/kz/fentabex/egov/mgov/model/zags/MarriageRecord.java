/*
 * Record of a marriage, adding the man, the woman and a duration to the zags, numberAkt and
 * regDate fields of ZagsRecord.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable is already inherited from ZagsRecord; the two MarriagePerson fields are
 * Serializable too, so the whole record serializes.
 */
public class MarriageRecord extends ZagsRecord implements Serializable {

	private static final long serialVersionUID = 6332963346014764010L;
	@SerializedName("man")
	private MarriagePerson man;
	@SerializedName("woman")
	private MarriagePerson woman;
	/**
	 * Primitive int, so an absent durationOfMarriage reads as 0.
	 */
	@SerializedName("durationOfMarriage")
	private int durationOfMarriage; // продолжительность брака

	public MarriagePerson getMan() {
		return man;
	}
	public void setMan(MarriagePerson man) {
		this.man = man;
	}
	public MarriagePerson getWoman() {
		return woman;
	}
	public void setWoman(MarriagePerson woman) {
		this.woman = woman;
	}
	public int getDurationOfMarriage() {
		return durationOfMarriage;
	}
	public void setDurationOfMarriage(int durationOfMarriage) {
		this.durationOfMarriage = durationOfMarriage;
	}
}
