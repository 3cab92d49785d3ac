/*
 * A plain bean read through getters. age is a primitive int and reads 0 when not set.
 */
package kz.fentabex.egov.mgov.model.rn;

import java.io.Serializable;

/**
 * Owner of a real estate object.
 */
public class RightOwnerType implements Serializable {

	private static final long serialVersionUID = 1L;

	private int age;

	private String ownerType;

	public int getAge() {
		return age;
	}

	public String getOwnerType() {
		return ownerType;
	}
}
