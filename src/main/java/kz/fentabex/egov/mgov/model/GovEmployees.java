/*
 * Wraps govEmployeeList, which stays null when its key is absent.
 */
package kz.fentabex.egov.mgov.model;

import java.util.ArrayList;

public class GovEmployees {
    public ArrayList<GovEmployee> govEmployeeList;
}
