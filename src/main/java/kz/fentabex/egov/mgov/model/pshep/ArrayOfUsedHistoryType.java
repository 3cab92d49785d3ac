/*
 * Holds the usage-history entries of a checked payment.
 */
package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * история
 * 
 * 
 */
public class ArrayOfUsedHistoryType implements Serializable {

	private static final long serialVersionUID = 974489777724637466L;

	private List<UsedHistoryType> usedHistory;

	public void setUsedHistory(List<UsedHistoryType> usedHistory) {
		this.usedHistory = usedHistory;
	}

	/**
	 * Creates an empty list on first use so callers can add entries without a null check; a list
	 * passed to setUsedHistory is returned as that same object.
	 */
	public List<UsedHistoryType> getUsedHistory() {
		if (usedHistory == null) {
			usedHistory = new ArrayList<UsedHistoryType>();
		}
		return this.usedHistory;
	}

}
