/*
 * Holds a dictionary entry that Gson fills into private fields, with names and descriptions in two
 * languages. The getters replace a null with "-".
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class DictionaryPersonalInfoBuilder implements Serializable{


  @SerializedName("descriptionKz")
  private String descriptionKz;

  @SerializedName("descriptionRu")
  private String descriptionRu;

  @SerializedName("id")
  private String id;

  @SerializedName("nameKz")
  private String nameKz;

  @SerializedName("nameRu")
  private String nameRu;


  public String getNameRu(){
    return nameRu == null ? "-" : nameRu;
  }

  public String getNameKz(){
    return nameKz == null ? "-" : nameKz;
  }

  public String getId(){
    return id == null ? "-" : id;
  }

  @Override
  public String toString() {
    // Because getNameRu maps null to "-", a ru locale with no Russian name shows "-" rather than
    // the Kazakh name; only an empty nameRu falls through to getNameKz.
    if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && !getNameRu().isEmpty())
      return getNameRu();
    else
      return getNameKz();
  }
}
