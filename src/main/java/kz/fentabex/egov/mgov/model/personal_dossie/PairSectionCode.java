/*
 * Pairs a SectionsEnum with two int values, drawable and name, fixed at construction, plus a
 * Subscription attached later through setSubscription.
 */
package kz.fentabex.egov.mgov.model.personal_dossie;

import java.io.Serializable;

public class PairSectionCode implements Serializable{

    private int drawable;
    private int name;
    private SectionsEnum sectionCode;
    /**
     * Null until setSubscription is called; the constructor never sets it, so getSubscription can
     * return null.
     */
    private Subscription mSubscription;

    public PairSectionCode(int drawable, int name, SectionsEnum sectionCode) {
        this.drawable = drawable;
        this.name = name;
        this.sectionCode = sectionCode;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getName() {
        return name;
    }

    public SectionsEnum getSectionCode() {
        return sectionCode;
    }

    public Subscription getSubscription() {
        return mSubscription;
    }

    public void setSubscription(Subscription mSubscription) {
        this.mSubscription = mSubscription;
    }
}
