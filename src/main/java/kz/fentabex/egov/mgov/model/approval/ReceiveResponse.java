/*
 * A success flag, a code and a localized message; toString prints all three in a braced form.
 */
package kz.fentabex.egov.mgov.model.approval;

public class ReceiveResponse {
	public boolean success;
	public String code;
	public LocalizedValues message;

	public String toString() {
		return "ReceiveResponse{" +
						"success=" + success +
						", code='" + code + '\'' +
						", message=" + message +
						'}';
	}
}
