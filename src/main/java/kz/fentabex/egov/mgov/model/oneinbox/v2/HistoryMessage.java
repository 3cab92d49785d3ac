/*
 * One entry in a request's message history: timestamps, source and display systems, operator name
 * parts, translated status texts, two status codes and the attached resources. The drawable helper
 * turns unifiedStatus into a coloured dot for display; statusCode has no effect on it.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.oneinbox.HistoryDetail;

public class HistoryMessage implements Serializable {

    public long createdDate;

    public long date;

    public SourceSystem displaySystem;

    public ArrayList<Resource> historyResource;

    public long id;

    public long modifiedDate;

    public String operatorFirstname;

    public String operatorIin;

    public String operatorLastname;

    public String operatorPatronymic;

    public long requestHistoryId;

    public SourceSystem sourceSystem;

    public MultiLanguageText status;

    public HistoryDetail.StatusCode statusCode;

    public MultiLanguageText statusDetail;

    public HistoryDetail.StatusCode unifiedStatus;

    /**
     * Maps unifiedStatus to a dot: FINISHED green, IN_PROGRESS blue, ATTENTION orange, PROBLEM
     * red, and null or any other constant gray. The null check must come first, because a switch
     * on a null enum throws NullPointerException.
     */
    public int getDrawableIDByStatus() {
        if (unifiedStatus == null) {
            return R.drawable.inbox_gray_dot;
        }
        switch (unifiedStatus) {
            case FINISHED:
                return R.drawable.inbox_green_dot;
            case IN_PROGRESS:
                return R.drawable.inbox_blue_dot;
            case ATTENTION:
                return R.drawable.inbox_orange_dot;
            case PROBLEM:
                return R.drawable.inbox_red_dot;
            default:
                return R.drawable.inbox_gray_dot;
        }
    }

}
