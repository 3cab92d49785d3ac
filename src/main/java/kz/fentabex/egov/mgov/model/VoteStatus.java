/*
 * Four states a vote can be in: available, denied, voted or not found.
 */
package kz.fentabex.egov.mgov.model;

public enum VoteStatus {

    AVAILABLE, DENIED, VOTED, NOT_FOUND
}
