/*
 * Nests Gson models for a person's registered address. The info field holds the person, the person
 * holds registryAddress, and that address holds country, region and district as code-name pairs
 * plus city, street, building, housing and flat as strings. A caller reaches a value by walking
 * this chain, and any link missing from the JSON is null.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPersonalDetails implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("info")
	public UserPersonalDetailsInfo info;
	
	/**
	 * All four nested classes are non-static, so each instance is tied to an enclosing
	 * UserPersonalDetails.
	 */
	public class UserPersonalDetailsInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		@SerializedName("person")
		public PersonData person;
	}
	
	public class PersonData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		@SerializedName("registryAddress")
		public RegistryAddress registryAddress;
	}
	
	public class RegistryAddress implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		@SerializedName("country")
		public AddressDetails country;
		
		@SerializedName("region")
		public AddressDetails region;
		
		@SerializedName("district")
		public AddressDetails district;
		
		@SerializedName("city")
		public String city;
		
		@SerializedName("building")
		public String building;
		
		@SerializedName("housing")
		public String housing;
		
		@SerializedName("flat")
		public String flat;
		
		@SerializedName("street")
		public String street;
	}
	
	public class AddressDetails implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		@SerializedName("code")
		public String code;
		
		@SerializedName("name")
		public String name;
	}
}
