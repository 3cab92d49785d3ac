package kz.fentabex.egov.mgov.model.enbek_models;

/**
 * An Enbek notification: a title and a page, as a subscription has; its page opens in the web view.
 */
public class EnbekNotification extends EnbekSubscribe {
}
