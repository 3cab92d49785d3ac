/*
 * Holds a system's id, code, CSS class, three MultiLanguageText names and an unread count.
 */
package kz.fentabex.egov.mgov.model;

public class DisplaySystem {
	public int id;
	public String code;
	public String cssClass;
	public MultiLanguageText name;
	public MultiLanguageText shortName;
	public MultiLanguageText miniName;
	public int unreadCount;

}
