/*
 * A Gson model for one child's detailed record. It has the same personal fields as
 * ChildrenPrimaryInfo, but each birth place level and the zags come as three flat strings: a code,
 * a Kazakh name and a Russian name. Gson leaves absent strings null and absent long values at 0,
 * so callers must handle both.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChildrenSecundaryInfo implements Serializable {

	@SerializedName("name")
	public String name;

	@SerializedName("surname")
	public String surname;

	@SerializedName("patronymic")
	public String patronymic;

	/**
	 * Kept as a raw long; this class does no conversion.
	 */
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
	 * The district, region and country each follow the same pattern of Code, NameKk and NameRu.
	 */
	@SerializedName("birthDistrictCode")
	public String birthDistrictCode;

	@SerializedName("birthDistrictNameKk")
	public String birthDistrictNameKk;

	@SerializedName("birthDistrictNameRu")
	public String birthDistrictNameRu;

	@SerializedName("birthRegionCode")
	public String birthRegionCode;

	@SerializedName("birthRegionNameKk")
	public String birthRegionNameKk;

	@SerializedName("birthRegionNameRu")
	public String birthRegionNameRu;

	@SerializedName("birthCountryCode")
	public String birthCountryCode;

	@SerializedName("birthCountryNameKk")
	public String birthCountryNameKk;

	@SerializedName("birthCountryNameRu")
	public String birthCountryNameRu;

	/**
	 * The zags follows the same code and two-name pattern as the birth place fields.
	 */
	@SerializedName("zagsCode")
	public String zagsCode;

	@SerializedName("zagsNameKk")
	public String zagsNameKk;

	@SerializedName("zagsNameRu")
	public String zagsNameRu;
}
