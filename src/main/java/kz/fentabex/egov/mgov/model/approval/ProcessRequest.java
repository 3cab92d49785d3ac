/*
 * The chosen action code and confirmation type, plus phone, signed XML and OTP fields.
 */
package kz.fentabex.egov.mgov.model.approval;

import java.util.ArrayList;

public class ProcessRequest {
	public Action.ActionCode actionCode;
	public ConfirmTypeCode confirmTypeCode;
	public PhoneInfo phoneInfo;
	public ArrayList<SignedXml> signedXmls;
	public String otp;
}
