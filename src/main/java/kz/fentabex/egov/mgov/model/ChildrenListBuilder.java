/*
 * A Gson response that extends BaseRefreshData and carries a child list and a newborn list under
 * children.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class ChildrenListBuilder extends BaseRefreshData {

	public ChildrenBaseListBuilder children;

	public class ChildrenBaseListBuilder implements Serializable {

		@SerializedName("childList")
		public ChildrenPrimaryInfo[] childList;

		@SerializedName("newBornList")
		private NewBornListBuilder[] newBornList;

		/**
		 * Gives an empty array when the key was absent, so loops need no null check. childList has
		 * no such guard.
		 */
		public NewBornListBuilder[] getNewBornList() {
			return this.newBornList == null ? new NewBornListBuilder[0] : this.newBornList;
		}
	}

	public class NewBornListBuilder implements Serializable {

		@SerializedName("birthDate")
		public long birthDate;

		@SerializedName("gender")
		private String gender;

		/**
		 * A missing gender becomes "", never null.
		 */
		public String getGender() {
			return this.gender == null ? "" : this.gender;
		}
	}
}
