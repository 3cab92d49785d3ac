/*
 * Request history entry that adds a request history id and a display system to the fields and list
 * behaviour of HistoryDetail.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import kz.fentabex.egov.mgov.model.SourceSystem;

/**
 * <p>HistoryDetailStatus class.</p>
 *
 */
public class HistoryDetailStatus extends HistoryDetail {

    public long requestHistoryId;
    public SourceSystem displaySystem;

}
