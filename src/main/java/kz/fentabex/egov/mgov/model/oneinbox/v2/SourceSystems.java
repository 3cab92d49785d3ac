/*
 * Response body that pairs the server's response info with the list of inbox filter entries.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class SourceSystems implements Serializable {

    public ResponseInfo responseInfo;

    public ArrayList<SourceSystem> sourceSystemList;

}
