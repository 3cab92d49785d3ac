/*
 * Person widened with citizenship, a birth address and the last, first and middle names held under
 * the Before keys. ChangeFioRecord uses it for its person and ParenthoodRecord for the child.
 * Citizenship and birth address use DictionaryItem and Address, not the ZagsDictionaryItem and
 * PersonAddress types that Child uses.
 */
package kz.fentabex.egov.mgov.model.zags;

import com.google.gson.annotations.SerializedName;

public class PersonExpanded extends Person {

    /**
     * Fixed version id for Java serialization of this subclass; changing it makes earlier
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 4357094565751459884L;

    @SerializedName("citizenship")
    private DictionaryItem citizenship;
    /**
     * Address, not PersonAddress, so its country, district and region are DictionaryItem values.
     */
    @SerializedName("birthAddress")
    private Address birthAddress;
    @SerializedName("lastNameBefore")
    private String lastNameBefore;
    @SerializedName("firstNameBefore")
    private String firstNameBefore;
    @SerializedName("middleNameBefore")
    private String middleNameBefore;

    public DictionaryItem getCitizenship() {
        return citizenship;
    }

    public void setCitizenship(DictionaryItem citizenship) {
        this.citizenship = citizenship;
    }

    public Address getBirthAddress() {
        return birthAddress;
    }

    public void setBirthAddress(Address birthAddress) {
        this.birthAddress = birthAddress;
    }

    public String getLastNameBefore() {
        return lastNameBefore;
    }

    /**
     * Sets only the Before field even though the parameter is named lastName; the same holds for
     * the first and middle name setters below.
     */
    public void setLastNameBefore(String lastName) {
        this.lastNameBefore = lastName;
    }

    public String getFirstNameBefore() {
        return firstNameBefore;
    }

    public void setFirstNameBefore(String firstName) {
        this.firstNameBefore = firstName;
    }

    public String getMiddleNameBefore() {
        return middleNameBefore;
    }

    public void setMiddleNameBefore(String middleName) {
        this.middleNameBefore = middleName;
    }

}
