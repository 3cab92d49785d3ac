/*
 * Holds the per-period RetirementSavingInfo list with total and period amounts, all kept as
 * strings.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

import java.util.ArrayList;

public class RetirementSavings {
    public ArrayList<RetirementSavingInfo> retirementSavingsList;
    public String totalAmount;
    public String periodAmount;
}
