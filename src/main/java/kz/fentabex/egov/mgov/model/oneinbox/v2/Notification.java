/*
 * One notification: translated title and content, the sending GovAgency, its id, and event and
 * sent dates held as longs.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.GovAgency;
import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class Notification implements Serializable {

    public MultiLanguageText content;

    public long eventDate;

    public GovAgency govAgency;

    public long id;

    public long sentDate;

    public MultiLanguageText title;

}
