/*
 * Result of a dates approval: success flag, error message, payment sum and terminal id, four
 * alternate dates, two weekdays and two times.
 */
package kz.fentabex.egov.mgov.model;

public class ArtaSinergyDatesApproval {
	public boolean success;
	public String errorMessage;
	public double paymentSum;
	public String paymentTerminalId;
	public long alternateDate1;
	public long alternateDate2;
	public long alternateDate3;
	public long alternateDate4;
	public String weekday1;
	public String weekday2;
	public String time1;
	public String time2;
}
