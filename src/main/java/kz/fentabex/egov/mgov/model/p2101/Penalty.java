/*
 * Serializable record of one penalty with the person's names and IIN, monetary amounts, budget
 * codes and protocol and act details, all held in public fields.
 */
package kz.fentabex.egov.mgov.model.p2101;

import java.io.Serializable;
import java.math.BigDecimal;

public class Penalty implements Serializable{

    public String iin;
    public String qualification;
    public String lastName;
    public String firstName;
    public String middleName;
    public Long birthDate;
    /**
     * Amounts use BigDecimal, which keeps exact decimal values. Dates are nullable Long values.
     */
    public BigDecimal balanceSize;
    public BigDecimal originalId;
    public BigDecimal paymentSize;
    public BigDecimal penaltySize;
    public String kbk;
    public String knp;
    public String kno;

    public String offenceOrg;
    public Long commissionDate;
    public String protocolNumber;
    public Long protocolDate;
    public String actNumber;
}
