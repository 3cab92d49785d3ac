/*
 * Two possible vote values: a like or an unlike.
 */
package kz.fentabex.egov.mgov.model;

public enum VoteValue {

    LIKE, UNLIKE;
}
