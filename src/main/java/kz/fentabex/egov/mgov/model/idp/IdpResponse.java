package kz.fentabex.egov.mgov.model.idp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The fixed serialVersionUID keeps serialized instances loadable after compatible field changes;
 * changing it makes earlier serialized forms fail to load.
 */
public class IdpResponse implements Serializable {

    private static final long serialVersionUID = -3050392878892291064L;

    /**
     * The SerializedName keys fix the JSON names, so fields can be renamed in Java without
     * changing the wire format.
     */
    @SerializedName("code")
    private String code;

    /**
     * Gson reads this as an IdpStatus by constant name, such as SUCCESS, not by its numeric code;
     * an unknown name leaves the field null.
     */
    @SerializedName("message")
    private IdpStatus message;

    @SerializedName("iinbin")
    private String iinbin;

    @SerializedName("ticket")
    private String ticket;

    /**
     * Kept as text; its values are not interpreted here.
     */
    @SerializedName("lvl")
    private String lvl;

    /**
     * Status code.
     *
     * @return code
     */
    public String getCode() {
        return code;
    }

    /**
     * <p>Setter for the field <code>code</code>.</p>
     *
     * @param code a {@link String} object.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * <p>Getter for the field <code>message</code>.</p>
     *
     * @return a {@link kz.fentabex.egov.mgov.model.idp.IdpStatus} object.
     */
    public IdpStatus getMessage() {
        return message;
    }

    /**
     * <p>Setter for the field <code>message</code>.</p>
     *
     * @param message a {@link kz.fentabex.egov.mgov.model.idp.IdpStatus} object.
     */
    public void setMessage(IdpStatus message) {
        this.message = message;
    }

    /**
     * An IIN or BIN value.
     *
     * @return an IIN or BIN value
     */
    public String getIinbin() {
        return iinbin;
    }

    /**
     * <p>Setter for the field <code>iinbin</code>.</p>
     *
     * @param iinbin a {@link String} object.
     */
    public void setIinbin(String iinbin) {
        this.iinbin = iinbin;
    }

    /**
     * An authorization ticket.
     *
     * @return an authorization ticket
     */
    public String getTicket() {
        return ticket;
    }

    /**
     * <p>Setter for the field <code>ticket</code>.</p>
     *
     * @param ticket a {@link String} object.
     */
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Authorization level code.
     *
     * @return authorization level code
     */
    public String getLvl() {
        return lvl;
    }

    /**
     * <p>Setter for the field <code>lvl</code>.</p>
     *
     * @param lvl a {@link String} object.
     */
    public void setLvl(String lvl) {
        this.lvl = lvl;
    }

}
