package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Класс <code>ChangePasswordError</code> позволяет получить данные об ошибке
 * при смене пароля
 */

public class ChangePasswordError implements Serializable {
	
	/**
	 * The only payload is the object under the key "error". It stays null when that key is absent.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Описание ошибки
	 */
	@SerializedName("error")
	public error error;
	
}
