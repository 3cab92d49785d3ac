/*
 * Record of a child with mother and father, adding these to the zags, numberAkt and regDate fields
 * inherited from ZagsRecord. Its own fields carry no SerializedName, so Gson binds the JSON keys
 * child, mother and father by field name.
 */
package kz.fentabex.egov.mgov.model.zags;

import java.io.Serializable;

public class BirthRecord extends ZagsRecord implements Serializable {

	private static final long serialVersionUID = -2843732639031246603L;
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
