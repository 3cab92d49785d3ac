package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of registerNewUser; the reply is parsed into the same class.
 */
public class RegisterUser implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("iin")
    public String iin;
    @SerializedName("email")
    public String email;
    @SerializedName("password")
    public String password;
}
