/*
 * Response wrapper that adds a nested set of accommodation queue entries to the refresh data it
 * inherits; the array sits one level down, under accommodationQueues.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class AccommodationQueue extends BaseRefreshData {
	@SerializedName("accommodationQueues") public AccommodationQueueSet accommodationQueues;
	
	public class AccommodationQueueSet implements Serializable {
		@SerializedName("accommodationQueueList") public AccommodationQueueInfo[] accommodationQueueList;
	}
}
