/*
 * Serializable wrapper around an array of DistrictItem entries.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class DistrictDictionary implements Serializable {
	private static final long serialVersionUID = 1L;
	public DistrictItem[] items;
}
