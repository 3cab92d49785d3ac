/*
 * Record of one accommodation queue entry mapped from JSON: category, purpose, queue and region
 * names in several languages, plus the queue date, whether a queue exists and the position.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccommodationQueueInfo implements Serializable {
	@SerializedName("category") public LanguageName category;
	@SerializedName("id") public int id;
	@SerializedName("purpose") public LanguageName purpose;
	@SerializedName("queueDate") public long queueDate;
	@SerializedName("queueExist") public boolean queueExist;
	@SerializedName("queueName") public LanguageName queueName;
	/**
	 * The position is kept as a string, not a number.
	 */
	@SerializedName("queuePosition") public String queuePosition;
	@SerializedName("regionCode") public String regionCode;
	@SerializedName("regionName") public LanguageName regionName;
}
