package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Класс <code>CitizenError</code> содержит информацию об ошибке
 */

public class CitizenError implements Serializable {

	/**
	 * error is a boxed Boolean, so a missing key gives null rather than false, while errorCode
	 * then reads 0.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Выпадала ли ошибка или нет?
	 */
	@SerializedName("error")
	public Boolean error;
	
	/**
	 * Код ошибки
	 */
	@SerializedName("errorCode")
	public int errorCode;
	
	/**
	 * Описание ошибки
	 */
	@SerializedName("errorMessage")
	public String errorMessage;

}
