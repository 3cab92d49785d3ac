/*
 * Full form of an inbox notification: localized title, content and data, position strings,
 * address, issuing agency, broadcast type, version code, signature, source ids, and event and sent
 * times.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.GovAgency;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.SourceSystem;

public class FullNotification implements Serializable {

	public long id;
	public MultiLanguageText title;
	public String content;
	public String data;
	public String startPosition;
	public String endPosition;
	public long addressId;
	public GovAgency govAgency;
	public String broadcastType;
	public long eventDate;
	public String notificationVersionCode;
	public String digitalSign;
	public String sourceNotificationId;
	public long sentDate;
	
	public SourceSystem sourceSystem;
	
}
