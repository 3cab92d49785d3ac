/*
 * Holds an array of dates as long values and an eligible flag.
 */
package kz.fentabex.egov.mgov.model;

public class ArtaSinergyDates {
	public long[] dates;
	public boolean eligible;
}
