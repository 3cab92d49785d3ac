/*
 * Serializable record that extends ZagsRecord with a child, a mother and a father, each read and
 * written through plain getters and setters. Any of the three may stay null when it is not set.
 */
package kz.fentabex.egov.mgov.model.p208;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.zags.Child;
import kz.fentabex.egov.mgov.model.zags.PersonZags;
import kz.fentabex.egov.mgov.model.zags.ZagsRecord;

public class ChildRecord extends ZagsRecord implements Serializable{

    private static final long serialVersionUID = -2290123559825243766L;

    public ChildRecord() {

    }

    /**
     * Not annotated, so Gson maps these fields by their Java names.
     */
    private Child child;
    private PersonZags mother;
    private PersonZags father;

    public Child getChild() {
        return child;
    }

    public void setChild(Child child) {
        this.child = child;
    }

    public PersonZags getMother() {
        return mother;
    }

    public void setMother(PersonZags mother) {
        this.mother = mother;
    }

    public PersonZags getFather() {
        return father;
    }

    public void setFather(PersonZags father) {
        this.father = father;
    }
}
