package kz.fentabex.egov.mgov.model;

/**
 * Linear dictionary POPULATION_SERVICE_CENTER_SERVICE entry: a purpose of visit.
 */
public class ServiceCentersCode extends Dictionary {

    public String getId() {
        return id;
    }
}
