/*
 * Holds a status string and a last-update timestamp, without Gson annotations and not
 * Serializable.
 */
package kz.fentabex.egov.mgov.model;

public class UpdateInfo
{
	public String status;

	public long lastUpdateDate;
}
