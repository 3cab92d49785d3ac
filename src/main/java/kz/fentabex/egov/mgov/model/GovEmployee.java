/*
 * Gson model of one employment record, with multilingual job texts and nullable Long begin and end
 * dates. Its int experience counts in years, months and days read 0 when absent, and categoryCode
 * takes whatever JSON type arrives.
 */
package kz.fentabex.egov.mgov.model;

public class GovEmployee {
    public MultiLanguageText categoryName;
    public MultiLanguageText jobPosition;
    public MultiLanguageText jobPositionGenitive;
    public MultiLanguageText jobOrg;
    public MultiLanguageText jobOrgGenitive;
    public MultiLanguageText jobDivision;
    public MultiLanguageText jobDivisionGenitive;
    public MultiLanguageText jobLocation;
    public Object categoryCode;
    public int id;
    public Long jobBeginDate;
    public Long jobEndDate;
    public int totalExpInYear;
    public int totalExpInDay;
    public int totalExpInMonth;
    public int stateExpInDay;
    public int stateExpInYear;
    public int stateExpInMonth;
    public int salaryExpInDay;
    public int salaryExpInYear;
    public int salaryExpInMonth;
}
