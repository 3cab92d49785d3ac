/*
 * Holds one disability record as public fields: birth, start, end and expert-opinion dates as
 * XMLGregorianCalendar values, with cause and issuer text kept separately in Russian and Kazakh.
 */
package kz.fentabex.egov.mgov.model.P4007;

import javax.xml.datatype.XMLGregorianCalendar;

public class Disablement {

    public XMLGregorianCalendar birthDate;
    public XMLGregorianCalendar disabledEndDate;
    public XMLGregorianCalendar disabledStartDate;
    public XMLGregorianCalendar expertOpinionDate;
    public String disabledCauseRU;
    public String disabledCauseKZ;
    public String disabledPeriod;
    public String disabledGroup;
    public String address;
    public String fio;
    public String docNumber;
    public String issuerKZ;
    public String issuerRU;

}
