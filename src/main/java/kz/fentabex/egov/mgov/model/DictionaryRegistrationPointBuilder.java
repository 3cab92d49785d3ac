/*
 * Holds a registration point that Gson fills into private fields. Each getter returns an empty
 * string in place of null, and toString shows the address, so a point without one displays as
 * blank.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DictionaryRegistrationPointBuilder implements Serializable{

  @SerializedName("address")
  private String address;

  @SerializedName("code")
  private String code;

  @SerializedName("id")
  private String id;

  @SerializedName("nameEn")
  private String nameEn;

  @SerializedName("nameKz")
  private String nameKz;

  @SerializedName("nameRu")
  private String nameRu;

  @SerializedName("phoneNumber")
  private String phoneNumber;

  @SerializedName("regionCode")
  private String regionCode;


  /**
   * The empty-string default here differs from DictionaryPersonalInfoBuilder, whose getters return
   * "-".
   */
  public String getId(){
    return id == null ? "" : id;
  }

  public String getNameRu(){
    return nameRu == null ? "" : nameRu;
  }

  public String getNameKz(){
    return nameKz == null ? "" : nameKz;
  }

  public String getNameEn(){
    return nameEn == null ? "" : nameEn;
  }

  public String getRegionCode(){
    return regionCode == null ? "" : regionCode;
  }

  public String getCode(){
    return code == null ? "" : code;
  }

  public String getAddress(){
    return address == null ? "" : address;
  }

  public String getPhoneNumber(){
    return phoneNumber == null ? "" : phoneNumber;
  }



  @Override
  public String toString() {

    // The result does not depend on the locale: the address is shown as is, and none of the name
    // fields take part.
    return getAddress();

  }
}
