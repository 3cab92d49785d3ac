/*
 * Pairs one request history record with the response info that came with it.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.oneinbox.v2.Record;

/**
 * <p>RecordInfo class.</p>
 *
 */
public class RecordInfo implements Serializable {
	
	public Record requestHistory;
    public ResponseInfo responseInfo;

}
