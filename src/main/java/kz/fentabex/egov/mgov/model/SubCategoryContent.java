/*
 * Groups three Gson-filled arrays of services (information, payments and other services) and
 * exposes each one by index, by count and as the whole array.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubCategoryContent implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("information")
	private Service[] information;
	
	@SerializedName("payments")
	private Service[] payments;
	
	@SerializedName("services")
	private Service[] services;
	
	/**
	 * Indexes straight into the array, so any index outside 0 to count minus one throws
	 * ArrayIndexOutOfBoundsException; bound loops with the matching count method.
	 */
	public Service getInformationServiceAt(int index)
	{
		return information[index];
	}

	public Service getPaymentServiceAt(int index)
	{
		return payments[index];
	}

	public Service getServiceAt(int index)
	{
		return services[index];
	}

	/**
	 * Reads the length directly, so it throws NullPointerException when the JSON lacked this key
	 * and the field stayed null.
	 */
	public int getCountInformationServices()
	{
		return information.length;
	}
	
	public int getCountPaymentServices()
	{
		return payments.length;
	}
	
	public int getCountServices()
	{
		return services.length;
	}
	
	/**
	 * Returns the stored array itself rather than a copy, so a caller's changes to it show up
	 * here.
	 */
	public Service[] getInformationServices()
	{
		return information;
	}
	
	public Service[] getPaymentsServices()
	{
		return payments;
	}
	
	public Service[] getServices()
	{
		return services;
	}
}
