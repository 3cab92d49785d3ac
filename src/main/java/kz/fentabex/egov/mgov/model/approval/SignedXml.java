/*
 * Pairs a document id with its signed XML text.
 */
package kz.fentabex.egov.mgov.model.approval;

import java.io.Serializable;

public class SignedXml implements Serializable {
	public String id;
	public String signedXml;
}
