package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;

/**
 * Reply of app/static-check-cost-data: the fixed payment details of a paid check.
 */
public class StaticCheckCostData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String amount;
	private String knp;
	private String kbk;

	public String getAmount() {
		return amount;
	}

	public String getKnp() {
		return knp;
	}

	public String getKbk() {
		return kbk;
	}
}
