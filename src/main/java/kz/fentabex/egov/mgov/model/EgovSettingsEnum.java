/*
 * Four settings keys whose ordinal() values follow declaration order, so reordering changes them.
 */
package kz.fentabex.egov.mgov.model;

public enum EgovSettingsEnum {
    NOTIFICATION_DO_NOT_DISTURB,
    INBOX_ITEM_LIMIT,
    RECOMMENDER,
    NOTIFICATION_LANGUAGE;
}
