/*
 * Common base of every timeline entry: holds the entry kind and a time in epoch milliseconds,
 * which getDateDate wraps as a Date or returns as null when absent.
 */
package kz.fentabex.egov.mgov.model.timeline;

import java.util.Date;

public class BaseInfoType {
    private Long date;

    public TimelineDataType type;

    public Date getDateDate() {
        if (date == null) return null;
        return new Date(date);
    }

    public Long getDate() {
        return date;
    }

}
