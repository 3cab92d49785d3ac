package kz.fentabex.egov.mgov.model.rn;

import java.io.Serializable;

/**
 * Address part (district, region, city, street) of a real estate object. Nothing reads its content.
 */
public class DictionaryTypeRn implements Serializable {

	private static final long serialVersionUID = 1L;
}
