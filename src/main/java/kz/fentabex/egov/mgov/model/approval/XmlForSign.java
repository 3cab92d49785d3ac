/*
 * An XML document to sign, with its id and a localized name.
 */
package kz.fentabex.egov.mgov.model.approval;

import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.MultiLanguageName;

public class XmlForSign implements Serializable {
	public String id;
	public MultiLanguageName name;
	public String xml;

	public XmlForSign() {
	}

	/**
	 * Copies each id and the unchanged XML into a new SignedXml and keeps the order. Two inputs
	 * give two outputs with the same ids, and an empty list gives an empty list.
	 */
	public static ArrayList<SignedXml> convertXmlForSignToSignedXmlWithoutSigning(ArrayList<XmlForSign> xmlForSigns) {
		ArrayList<SignedXml> array = new ArrayList<>(xmlForSigns.size());

		for (XmlForSign xmlForSign : xmlForSigns) {
			SignedXml xml = new SignedXml();
			xml.signedXml = xmlForSign.xml;
			xml.id = xmlForSign.id;
			array.add(xml);
		}

		return array;
	}
}
