/*
 * One-time-password login result: a code, a message and a ticket.
 */
package kz.fentabex.egov.mgov.model.activation;

import java.io.Serializable;

public class LoginOtp implements Serializable
{
	public int code;
	public String message;
	public String ticket;
}
