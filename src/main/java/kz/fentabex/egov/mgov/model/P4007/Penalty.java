/*
 * Holds one penalty record as public fields: offender and protocol details as text, penalty,
 * payment and balance amounts as BigDecimal for exact decimal values, and birth, commission and
 * protocol dates as Date.
 */
package kz.fentabex.egov.mgov.model.P4007;

import java.math.BigDecimal;
import java.util.Date;

public class Penalty {

    public String actNumber;
    public String firstName;
    public String iin;
    public String kbk;
    public String kno;
    public String knp;
    public String lastName;
    public String middleName;
    public String offenceOrg;
    public String protocolNumber;
    public String qualification;
    public BigDecimal balanceSize;
    public BigDecimal originalId;
    public BigDecimal paymentSize;
    public BigDecimal penaltySize;
    public Date birthDate;
    public Date commissionDate;
    public Date protocolDate;

}
