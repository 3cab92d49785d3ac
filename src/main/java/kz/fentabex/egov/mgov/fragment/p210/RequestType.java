/*
 * Defines three request kinds: SELF, CHILD_WITH_RECORD and CHILD_WITHOUT_RECORD.
 */
package kz.fentabex.egov.mgov.fragment.p210;

public enum RequestType {
    SELF, CHILD_WITH_RECORD, CHILD_WITHOUT_RECORD
}
