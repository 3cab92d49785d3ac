/*
 * Package-private, index-based view over an array of TaxOrgInfos, the first index picking an
 * element and the second a row inside it. Each getter reads the element at position and forwards
 * to it or reads its totalArrear and charCode fields; position must lie below getSize, else the
 * array access throws ArrayIndexOutOfBoundsException.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class BusinessData implements Serializable {
	@SerializedName("taxOrgInfos")
	public TaxOrgInfos[] taxOrgInfos;

	public int getSize() {
		return taxOrgInfos.length;
	}

	public String getNameTaxAuth(int position) {
		return taxOrgInfos[position].getName();
	}

	/**
	 * The total is offered both as text through String.valueOf and as a float, so 1500.5f becomes
	 * "1500.5".
	 */
	public String getTotal(int position) {
		return String.valueOf(taxOrgInfos[position].totalArrear);
	}

	public float getTotalFloat(int position) {
		return taxOrgInfos[position].totalArrear;
	}

	public String getCharCode(int position) {
		return String.valueOf(taxOrgInfos[position].charCode);
	}

	public int getSubarraySize(int position) {
		return taxOrgInfos[position].getSubarraySize();
	}

	public String getBccName(int position, int position1) {
		return taxOrgInfos[position].getBccName(position1);
	}

	public String getBcc(int position, int position1) {
		return taxOrgInfos[position].getBcc(position1);
	}

	public float getTax(int position, int position1) {
		return taxOrgInfos[position].getTax(position1);
	}

	public float getPoena(int position, int position1) {
		return taxOrgInfos[position].getPoena(position1);
	}

	public float getFine(int position, int position1) {
		return taxOrgInfos[position].getFine(position1);
	}
}
