/*
 * Serializable holder of a person's last, first and middle names.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class Name  implements Serializable {
    private static final long serialVersionUID = 1L;

    public String lastName;
    public String firstName;
    public String middleName;
}
