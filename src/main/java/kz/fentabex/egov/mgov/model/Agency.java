/*
 * Plain holder for an agency: id, unread count, two multilingual names and its notification types.
 */
package kz.fentabex.egov.mgov.model;

public class Agency {
	public int id;
	public int unreadCount;
	public MultiLanguageText name;
	public MultiLanguageText miniName;
	public NotificationType[] notificationTypeList;
}
