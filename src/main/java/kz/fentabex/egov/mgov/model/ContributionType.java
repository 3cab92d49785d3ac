package kz.fentabex.egov.mgov.model;

/**
 * Linear dictionary CONTRIBUTION_TYPE entry with a numeric id.
 */
public class ContributionType extends Dictionary {

    public int getId() {
        return Integer.parseInt(id);
    }
}
