/*
 * Record linking a mother and father, both Person, to a child held as PersonExpanded, with an act
 * number, a zags DictionaryItem and a registration time. It does not extend ZagsRecord: its keys
 * are actNumber and registerDate rather than numberAkt and regDate, and its zags is a
 * DictionaryItem rather than a ZagsDictionaryItem.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParenthoodRecord implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes earlier serialized records
     * unreadable.
     */
    private static final long serialVersionUID = -1405709514756859091L;

    @SerializedName("actNumber")
    private String actNumber;
    @SerializedName("zags")
    private DictionaryItem zags;
    /**
     * Nullable Long, so a missing registerDate stays null rather than 0 as in ZagsRecord.
     */
    @SerializedName("registerDate")
    private Long registerDate;
    @SerializedName("mother")
    private Person mother;
    @SerializedName("father")
    private Person father;
    /**
     * PersonExpanded, so the child also carries citizenship, an Address birth address and Before
     * names, which the parents' Person type lacks.
     */
    @SerializedName("child")
    private PersonExpanded child;

    public DictionaryItem getZags() {
        return zags;
    }

    public void setZags(DictionaryItem zags) {
        this.zags = zags;
    }

    public String getActNumber() {
        return actNumber;
    }

    public void setActNumber(String actNumber) {
        this.actNumber = actNumber;
    }

    public Long getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Long registerDate) {
        this.registerDate = registerDate;
    }

    public PersonExpanded getChild() {
        return child;
    }

    public void setChild(PersonExpanded child) {
        this.child = child;
    }

    public Person getMother() {
        return mother;
    }

    public void setMother(Person mother) {
        this.mother = mother;
    }

    public Person getFather() {
        return father;
    }

    public void setFather(Person father) {
        this.father = father;
    }
}
