/*
 * Pairs an action code, which is one of five fixed values, with its multi-language display name.
 */
package kz.fentabex.egov.mgov.model.approval;

import kz.fentabex.egov.mgov.model.MultiLanguageName;

public class Action {
	public static enum ActionCode {
		AGREE, REJECT, CONTINUE_WITH_PAYMENT, CONTINUE_WITHOUT_PAYMENT, PAY
	}

	public ActionCode code;
	public MultiLanguageName name;
}
