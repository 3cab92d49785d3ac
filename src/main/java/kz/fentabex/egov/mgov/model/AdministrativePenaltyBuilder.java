/*
 * Wraps a response of administrative penalties in null-tolerant getters: the top-level set, its
 * array and every string field fall back to empty values, so a caller can walk
 * getAdministrativePenalties().getAdministrativePenaltyList() and read each entry without null
 * checks. Numeric fields stay public and hold zero when absent from the payload.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class AdministrativePenaltyBuilder extends BaseRefreshData implements Serializable {
	@SerializedName("administrativePenalties")
	private AdministrativePenaltySet administrativePenalties;

	/**
	 * When the payload had no set, returns a new empty set on each call without storing it, so
	 * changes made to that set are lost.
	 */
	public AdministrativePenaltySet getAdministrativePenalties() {
		return administrativePenalties == null ? new AdministrativePenaltySet() : administrativePenalties;
	}

	/**
	 * One penalty; its string getters return "" in place of null, while ids, amounts and dates are
	 * read straight from the public fields.
	 */
	public class AdministrativePenaltyInfo implements Serializable {

		@SerializedName("id")
		public long id;

		@SerializedName("actNum")
		private String actNum;

		@SerializedName("protocolNum")
		private String protocolNum;

		@SerializedName("offenceOrg")
		private String offenceOrg;


		@SerializedName("qualification")
		private String qualification;

		@SerializedName("kbk")
		private String kbk;

		@SerializedName("kno")
		private String kno;

		@SerializedName("knp")
		private String knp;


		@SerializedName("balanceSize")
		public float balanceSize;

		@SerializedName("penaltySize")
		public float penaltySize;

		@SerializedName("paymentSize")
		public float paymentSize;


		@SerializedName("cardId")
		public long cardId;

		@SerializedName("penaltyDate")
		public long penaltyDate;

		@SerializedName("protocolDate")
		public long protocolDate;


		public String getOffenceOrg() {
			return offenceOrg == null ? "" : offenceOrg;
		}

		public String getActNum() {
			return actNum == null ? "" : actNum;
		}

		public String getProtocolNum() {
			return protocolNum == null ? "" : protocolNum;
		}

		public String getQualification() {
			return qualification == null ? "" : qualification;
		}

		public String getKbk() {
			return kbk == null ? "" : kbk;
		}

		public String getKno() {
			return kno == null ? "" : kno;
		}

		public String getKnp() {
			return knp == null ? "" : knp;
		}
	}

	public class AdministrativePenaltySet implements Serializable {
		@SerializedName("administrativePenaltyList")
		private AdministrativePenaltyInfo[] administrativePenaltyList;

		public AdministrativePenaltyInfo[] getAdministrativePenaltyList() {
			// Returns a fresh zero-length array when the list is absent, so loops over it run zero
			// times.
			return administrativePenaltyList == null ? new AdministrativePenaltyInfo[] {} : administrativePenaltyList;
		}

	}
}
