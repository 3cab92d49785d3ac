/*
 * Holds a social status with Kazakh and Russian descriptions and numeric status codes.
 */
package kz.fentabex.egov.mgov.model.P602;

import java.util.Locale;

public class SocialStatusResponse {

	public String statusFactKz;
	public String statusFactRu;
	public Integer statusCode;
	public Integer subStatusCode;
	public Integer subStatusChildCode;
	
	/**
	 * Gives the Russian text only when the language is ru and that text exists; otherwise it gives
	 * the Kazakh text, even if null.
	 */
	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && statusFactRu != null)
			return statusFactRu;
		return statusFactKz;
	}
}
