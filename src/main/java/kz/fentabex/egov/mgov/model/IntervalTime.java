/*
 * A plain bean filled through its setters. Its toString gives the text shown for the slot, keeping
 * only the time of day of each end.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

import kz.fentabex.egov.mgov.utils.DateUtils;

/**
 * A visit slot; start and end are epoch milliseconds. Shown as "HH:mm - HH:mm".
 */
public class IntervalTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // For example, a slot from 9:00 to 9:30 shows as "09:00 - 09:30". The date part of both
        // values is dropped.
        return DateUtils.getFormattedDate(startTime, "HH:mm") + " - " + DateUtils.getFormattedDate(endTime, "HH:mm");
    }
}
