/*
 * Plain serializable record of one attached resource: its link, type, hash, translated name,
 * required level and timestamps. It has the same fields as Resource but is a separate type.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class Attachment implements Serializable {

    public long createdDate;

    public String hash;

    public int id;

    public long messageHistory;

    public long modifiedDate;

    public String requiredLvl;

    public String resourceLink;

    public MultiLanguageText resourceName;

    public String resourceType;

}
