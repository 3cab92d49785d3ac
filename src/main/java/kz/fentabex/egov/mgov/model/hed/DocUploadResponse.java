/*
 * Holds a document upload result: the document id plus a nested status object whose code, status
 * and message the three getters expose.
 */
package kz.fentabex.egov.mgov.model.hed;

public class DocUploadResponse {

	private class DocProcessStatus {
		public String code;
		public String status;
		public String message;
	}

	public DocProcessStatus processStatus;	
	public String documentId;

	/**
	 * All three getters read processStatus directly, so it must be set before any of them is
	 * called.
	 */
	public String getCode() {
		return processStatus.code;
	}

	public String getStatus() {
		return processStatus.status;
	}
	
	public String getmessage() {
		return processStatus.message;
	}
}
