/*
 * Process details: status, declaration and attachment entries, links, and the actions available
 * now. Most parts are kept as Object or as lists of Object.
 */
package kz.fentabex.egov.mgov.model.approval;

import java.util.ArrayList;

public class ProcessInfo {

    public Object status;
    public ArrayList<Object> declarationInfos;
    public ArrayList<Object> attachmentLinks;
    public Object extraLink;
    public Object statusLink;
    public ArrayList<AvailableAction> availableActions;//action, confirm_types, xml_for_sign
    public String declarantUin;
    public boolean statusAvailability;

}
