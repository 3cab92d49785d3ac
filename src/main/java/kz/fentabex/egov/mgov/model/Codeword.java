/*
 * Pairs a codeword string with an isExists flag.
 */
package kz.fentabex.egov.mgov.model;

public class Codeword {
	public String codeword;
	public boolean isExists;
}
