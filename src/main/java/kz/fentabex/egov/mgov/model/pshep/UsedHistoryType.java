package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;

/**
 * Entry of a payment's use history. Nothing reads its content.
 */
public class UsedHistoryType implements Serializable {
	private static final long serialVersionUID = 1L;
}
