/*
 * Adds one GovEmployees field to the fields of BaseRefreshData.
 */
package kz.fentabex.egov.mgov.model;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class CivilServiceResponse extends BaseRefreshData {
    public GovEmployees govEmployees;
}
