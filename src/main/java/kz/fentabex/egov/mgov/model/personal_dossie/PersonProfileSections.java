/*
 * Holds a ResponseInfo and the list of Subscription entries, each with its section code and
 * status.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class PersonProfileSections implements Serializable {
    
    public ResponseInfo responseInfo;
    public ArrayList<Subscription> subscriptionInfoList;

}
