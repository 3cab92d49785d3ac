/*
 * Response wrapper that holds a list of GovAgency entries together with the response's
 * ResponseInfo.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.GovAgency;
import kz.fentabex.egov.mgov.model.ResponseInfo;

public class GovAgencies implements Serializable {

    public ArrayList<GovAgency> govAgencyList;

    public ResponseInfo responseInfo;

}
