/*
 * A Gson model for one child in a list, with name parts, IIN, birth and registration values, the
 * act number and the birth place. The district, region, country and zags names are LanguageName
 * objects.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChildrenPrimaryInfo implements Serializable {
	
	/**
	 * Only this list entry has an id; ChildrenSecundaryInfo has none.
	 */
	@SerializedName("id")
	public int id;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("surname")
	public String surname;
	
	@SerializedName("patronymic")
	public String patronymic;
	
	@SerializedName("birthday")
	public long birthday;
	
	@SerializedName("type")
	public String type;
	
	@SerializedName("iin")
	public String iin;
	
	@SerializedName("registrationDate")
	public long registrationDate;
	
	@SerializedName("actNumber")
	public String actNumber;
	
	@SerializedName("birthCity")
	public String birthCity;
	
	/**
	 * These place names are LanguageName objects, unlike the flat Kk and Ru strings in
	 * ChildrenSecundaryInfo.
	 */
	@SerializedName("birthDistrictName")
	public LanguageName birthDistrictName;
	
	@SerializedName("birthRegionName")
	public LanguageName birthRegionName;
	
	@SerializedName("birthCountryName")
	public LanguageName birthCountryName;
	
	@SerializedName("zagsName")
	public LanguageName zagsName;

}
