/*
 * Plain data holder for an address, with public fields and no behaviour of its own.
 */
package kz.fentabex.egov.mgov.logic;

public class PatientAddress {
	
	public long id;
	public String country;
	public String region;
	public String state;
	public String type;
	public String streetRU;
	public String streetKZ;
	public String apartment;
	public String objectNumberField;
	public String house;
	public String geonimName;

}
