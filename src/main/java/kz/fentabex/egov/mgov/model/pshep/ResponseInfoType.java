package kz.fentabex.egov.mgov.model.pshep;

import java.io.Serializable;

/**
 * Outcome of a PSHEP call; message holds the error text or, for check-pay, the request number.
 */
public class ResponseInfoType implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
