/*
 * One period and amount pair of retirement savings, both kept as strings.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

public class RetirementSavingInfo {

    public String period;
    public String amount;
}
