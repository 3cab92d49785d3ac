/*
 * Record holding an act number, a registration time, a zags DictionaryItem and a person as
 * PersonExpanded, whose Before fields carry the earlier last, first and middle names. Unlike
 * ZagsRecord it is not Serializable and uses the keys actNumber and registerDate; the time is a
 * nullable Long, so a missing registerDate stays null rather than becoming zero.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

public class ChangeFioRecord {
    @SerializedName("actNumber")
    private String actNumber;
    @SerializedName("personChangefio")
    private PersonExpanded personChangefio;
    @SerializedName("registerDate")
    private Long registerDate;
    @SerializedName("zags")
    private DictionaryItem zags;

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


    public PersonExpanded getPersonChangefio() {
        return personChangefio;
    }

    /**
     * Whatever PersonExpanded is passed is stored as is; the getter returns that same object.
     */
    public void setPersonChangefio(PersonExpanded person) {
        this.personChangefio = person;
    }
}
