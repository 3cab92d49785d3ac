/*
 * Describes one section subscription: its SectionsEnum code, last update time, a
 * SubscriptionSectionStatus, and a separate free-text subscriptionStatus.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

import java.io.Serializable;

public class Subscription implements Serializable{
    
    public SectionsEnum code;
    public long lastUpdateDate;
    public SubscriptionSectionStatus sectionStatus;
    public String subscriptionStatus;
    
    public enum SubscriptionSectionStatus{
        NO_PERMISSION,
        SUCCESS,
        SECTION_OFF,
        SUBSCRIPTION_NOT_FOUND      
    }
}
