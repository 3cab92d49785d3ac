/*
 * One billing record for a phone number, with cost, status and a service description that supplies
 * its display text.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;
import java.util.Locale;

public class BillingRecord implements Serializable {
	private static final long serialVersionUID = -604352742912922437L;
	public String mno;
	public String recordId;
	public String phoneNumber;
	public String direction;
	public String shortCode;
	public long dateTime;
	public int cost;
	public int statusId;
	public String statusName;
	public ServiceDescription serviceDescription;

	/**
	 * Delegates to the service description, so the shown text is the service name in Russian or
	 * Kazakh.
	 */
	@Override
	public String toString() {
		return serviceDescription.toString();
	}

	public class ServiceDescription implements Serializable {
		private static final long serialVersionUID = -7230957529969337493L;
		public String serviceCode;
		public String serviceType;
		public String serviceNameKz;
		public String serviceNameRu;
		public String infoSystemNameKz;
		public String infoSystemNameRu;

		/**
		 * Russian service name for a Russian device language, Kazakh name for any other, English
		 * included.
		 */
		@Override
		public String toString() {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
				return serviceNameRu;
			else
				return serviceNameKz;
		}
	}
}
