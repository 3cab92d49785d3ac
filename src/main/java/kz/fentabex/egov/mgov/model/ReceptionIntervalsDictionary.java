/*
 * One appointment slot with its doctor, room, service names and times, plus a server message log
 * used for error text. toString renders the slot as a time range for display.
 */
package kz.fentabex.egov.mgov.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceptionIntervalsDictionary {

    public long id;
    public DoctorInformationDictionary doctor;
    public String branch;
    public String roomNumber;
    public String serviceNameRU;
    public String serviceNameKZ;
    public boolean freely;

    public String medOrgHealthPrimaryCare;

    public long receptionDate;
    public long receptionBeginTime;
    public long receptionEndTime;
    public long receptionInterval;

    public MessageLogResponse messageLogResponse;

    private final String ERROR_MESSAGE = "Invalid Response from the server";

    public ReceptionIntervalsDictionary() {

    }

    public String getErrorMessage() {
        // The fixed message is returned when no log came back, when the log is empty, or when its
        // text is null.
        if (messageLogResponse == null || (
                messageLogResponse != null &&
                        messageLogResponse.getSize() == 0)) {
            return ERROR_MESSAGE;
        }

        return
                messageLogResponse.toString() == null ? ERROR_MESSAGE : messageLogResponse
                        .toString();
    }

    @Override
    public String toString() {
        // Both times are read as epoch milliseconds and formatted in the default time zone, so a
        // begin time of 0 in UTC shows as "01.01.1970 00:00:00".
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(receptionBeginTime)) + " - " +
                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(receptionEndTime));
    }

}
