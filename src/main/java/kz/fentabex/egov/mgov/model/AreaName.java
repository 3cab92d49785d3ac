/*
 * Package-private holder for an area name in Russian, Kazakh and English.
 */
package kz.fentabex.egov.mgov.model;

class AreaName {
	public String ru;
	public String kk;
	public String en;
}
