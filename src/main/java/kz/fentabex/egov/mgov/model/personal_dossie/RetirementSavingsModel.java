/*
 * Pairs RetirementSavings with a ResponseInfo and an UpdateInfo, the same two fields
 * BaseRefreshData has, without extending it.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class RetirementSavingsModel {

    public ResponseInfo responseInfo;
    public RetirementSavings retirementSavingses;
    public UpdateInfo updateInfo;
}
