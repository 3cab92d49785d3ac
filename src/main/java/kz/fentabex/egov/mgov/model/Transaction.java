/*
 * Gson model of a transaction response: request and transaction numbers, a completion URL, error
 * fields and a payload. The payload holds Kazakh and Russian names and comments plus registration
 * and unregistration details. Its two getters pick the text by the app's language string resource,
 * not by the device locale.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;

public class Transaction implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("requestNumber")
	public String requestNumber;
	
	@SerializedName("transactionNumber")
	public String transactionNumber;
	
	@SerializedName("transactionCompletingUrl")
	public String transactionCompletingUrl;
	
	@SerializedName("errorCode")
	public String errorCode;
	
	@SerializedName("errorMessage")
	public String errorMessage;
	
	@SerializedName("businessData")
	public BusinessData businessData;
	
	/**
	 * Non-static inner class; its name and comment fields are private and are read only through
	 * the context-aware getters.
	 */
	public class BusinessData implements Serializable
	{
		@SerializedName("nameKaz")
		private String nameKaz;

		@SerializedName("nameRus")
		private String nameRus;

		@SerializedName("commentsKaz")
		private String commentsKaz;

		@SerializedName("commentsRus")
		private String commentsRus;

		@SerializedName("regDate")
		public long regDate;

		@SerializedName("unregReason")
		public String unregReason;

		@SerializedName("unregDate")
		public long unregDate;

		@SerializedName("ieNameKaz")
		public String ieNameKaz;

		@SerializedName("ieNameRus")
		public String ieNameRus;


		/**
		 * A resource language of EN or RU selects the Russian name; otherwise, or when that name
		 * is null, the Kazakh name is used, and "-" when both are null.
		 */
		public String getCurrentLanguageName(Context context)
		{
			String nameRu = null;
			if (context.getString(R.string.language).equalsIgnoreCase("EN") || context.getString(R.string.language).equalsIgnoreCase("RU")) {
				nameRu = this.nameRus;
			}
			// This branch also runs for RU when the Russian name is missing, so a Russian UI can
			// show Kazakh text.
			if (nameRu == null) {
				nameRu = this.nameKaz;
			}
			if (nameRu == null) {
				nameRu = "-";
			}
			return nameRu;
		}

		/**
		 * Applies the same fallback chain as getCurrentLanguageName to the comment fields.
		 */
		public String getCurrentLanguageComments(Context context)
		{
			String result = null;
			if (context.getString(R.string.language).equalsIgnoreCase("EN")||
					context.getString(R.string.language).equalsIgnoreCase("RU")) {
				result = commentsRus;
			}
			if (result == null) {
				result = this.commentsKaz;
			}
			if (result == null) {
				result = "-";
			}
			return result;
		}
	}
}
