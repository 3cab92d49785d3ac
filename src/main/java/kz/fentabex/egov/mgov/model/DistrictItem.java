/*
 * Holds a district with an id and names in three languages.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;
import java.util.Locale;

public class DistrictItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String nameEn;
	public String nameKz;
	public String nameRu;

	@Override
	public String toString() {
		// Same rule as Dictionary: a ru or kk locale takes its own non-null name, otherwise
		// English, then Russian, then Kazakh.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && nameRu != null)
			return nameRu;
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && nameKz != null)
			return nameKz;
		return nameEn != null ? nameEn : nameRu != null ? nameRu : nameKz;
	}
}
