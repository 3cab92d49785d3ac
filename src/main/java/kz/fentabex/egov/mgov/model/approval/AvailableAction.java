/*
 * An offered action, plus its allowed confirmation types and the XML documents to sign.
 */
package kz.fentabex.egov.mgov.model.approval;

import java.io.Serializable;
import java.util.ArrayList;

public class AvailableAction implements Serializable {
	public Action action;
	public ArrayList<ConfirmType> confirmTypes;
	public ArrayList<XmlForSign> xmlForSigns;
}
