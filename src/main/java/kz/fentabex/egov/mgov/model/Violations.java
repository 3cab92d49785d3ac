/*
 * Serializable wrapper around a list of Violation objects.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Violations implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("violations")
	public ArrayList<Violation> violations;
	
	/**
	 * Stores the given list itself rather than a copy, so later changes to that list show up here.
	 */
	public Violations(ArrayList<Violation> violations)
	{
		this.violations = violations;
	}
}
