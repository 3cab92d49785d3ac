/*
 * Criteria for a document list: a type, nullable start and end bounds, and two flags.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

public class DocumentFilter {
    public String type;

    public Long start;

    public Long end;

    public boolean uploaded;

    public boolean generated;
}
