/*
 * Parent in a BirthRecord with iin, name, nullable birth date and a capable flag. No field carries
 * SerializedName, so Gson binds the keys iin, name, birthDate and capable by field name.
 */
package kz.fentabex.egov.mgov.model.zags;

import java.io.Serializable;

public class PersonZags implements Serializable {

	private static final long serialVersionUID = 5089641766950846694L;
	private String iin;
    private PersonName name;
    /**
     * Nullable Long, so a missing birthDate stays null.
     */
    private Long birthDate;
    /**
     * The initializer makes true the default when capable is absent from the JSON.
     */
    private boolean capable = true;

	public String getIin() {
		return iin;
	}

	public void setIin(String iin) {
		this.iin = iin;
	}

	public PersonName getName() {
		return name;
	}

	public void setName(PersonName name) {
		this.name = name;
	}

	public Long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}

	public boolean isCapable() {
		return capable;
	}

	public void setCapable(boolean capable) {
		this.capable = capable;
	}

}
