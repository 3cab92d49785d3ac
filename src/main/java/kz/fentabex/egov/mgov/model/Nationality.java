/*
 * Serializable record of a nationality's code and name, with a nullable boxed change date.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class Nationality implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public String name;
    public Long changeDate;

}
