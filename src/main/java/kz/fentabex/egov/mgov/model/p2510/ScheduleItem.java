/*
 * A bean filled through its setters. The free places count has only a setter and is read through
 * toString.
 */
package kz.fentabex.egov.mgov.model.p2510;

import java.io.Serializable;

import kz.fentabex.egov.mgov.utils.DateUtils;

/**
 * One test slot (date, time, free places) flattened from the schedule for the picker.
 */
public class ScheduleItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private long testDate;
    private long testTime;
    private long place;

    public long getTestDate() {
        return testDate;
    }

    public void setTestDate(long testDate) {
        this.testDate = testDate;
    }

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public void setPlace(long place) {
        this.place = place;
    }

    @Override
    public String toString() {
        // Date and time come from two separate fields. For example, a slot with 12 free places
        // shows as the date, the time and then "(12)".
        return DateUtils.getFormattedDate(testDate, "dd-MM-yyyy") + " " + DateUtils.getFormattedDate(testTime, "HH:mm") + " (" + place + ")";
    }
}
