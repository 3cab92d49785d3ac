/*
 * Holds a code with Kazakh and Russian names read by Gson, and toString picks one of the names by
 * the default locale.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class StudyLanguages  implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("code")
	public String code;
	
	@SerializedName("nameKk")
	public String nameKk;
	
	@SerializedName("nameRu")
	public String nameRu;

	@Override
	public String toString()
	{
		// Any language other than Russian, including English, falls back to the Kazakh name, which
		// may be null.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
			return nameRu;
		}
		else {
			return nameKk;
		}
	}
}
