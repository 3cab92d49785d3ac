/*
 * Holds a payment center's type and its Kazakh and Russian names, filled by Gson from the keys
 * named in the annotations.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class CityPaymentCenter implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("nameKz")
	public String nameKz;
	@SerializedName("nameRu")
	public String nameRu;
	@SerializedName("paymentCenterType")
	public String paymentCenterType;

	@Override
	public String toString() {
		// The check ignores case, so ru or RU selects nameRu; any other language, kk included,
		// yields nameKz.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
			return nameRu;
		else
			return nameKz;
	}
}
