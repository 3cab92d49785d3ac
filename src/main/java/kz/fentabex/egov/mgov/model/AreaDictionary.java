/*
 * Area entry whose toString returns its stateName, so it displays by that name.
 */
package kz.fentabex.egov.mgov.model;

public class AreaDictionary {
	public long id;
	public String stateName;
	
	@Override
	public String toString() {
		return stateName;
	}
}
