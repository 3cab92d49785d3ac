/*
 * Field-less Serializable response type; Gson ignores every JSON key when filling it.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class GenOTPResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
