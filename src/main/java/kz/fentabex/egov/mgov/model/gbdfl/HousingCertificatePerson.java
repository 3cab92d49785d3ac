/*
 * Serializable record of a person tied to an address: name parts, iin, birth date, address period,
 * a temporary-address flag and attached documents. getDisplayInformation builds on getFullName and
 * adds an iin label and an address-status suffix, with wording chosen by a language code.
 */
package kz.fentabex.egov.mgov.model.gbdfl;

import java.io.Serializable;
import java.util.List;

import kz.fentabex.egov.mgov.utils.DateUtils;

public class HousingCertificatePerson implements Serializable
{
	/**
	 * A fixed version id keeps previously serialized instances readable after compatible changes.
	 */
	private static final long serialVersionUID = 3576955946315388663L;
	private String iin;
	private String surname;
	private String name;
	private String patronymic;
	/**
	 * Dates are nullable Long values; of these, only addressEndDate is unboxed in this class,
	 * inside getDisplayInformation.
	 */
	private Long birthDate;
	private Long addressBeginDate;
	private Long addressEndDate;
	private boolean temporaryAddress;
	private List<HousingCertificateDocument> documents;

	public String getIin()
	{
		return this.iin;
	}

	public void setIin(String iin)
	{
		this.iin = iin;
	}

	public String getSurname()
	{
		return this.surname;
	}

	public void setSurname(String surname)
	{
		this.surname = surname;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPatronymic()
	{
		return this.patronymic;
	}

	public void setPatronymic(String patronymic)
	{
		this.patronymic = patronymic;
	}

	public Long getBirthDate()
	{
		return this.birthDate;
	}

	public void setBirthDate(Long birthDate)
	{
		this.birthDate = birthDate;
	}

	public Long getAddressBeginDate()
	{
		return this.addressBeginDate;
	}

	public void setAddressBeginDate(Long addressBeginDate)
	{
		this.addressBeginDate = addressBeginDate;
	}

	public Long getAddressEndDate()
	{
		return this.addressEndDate;
	}

	public void setAddressEndDate(Long addressEndDate)
	{
		this.addressEndDate = addressEndDate;
	}

	public boolean isTemporaryAddress()
	{
		return this.temporaryAddress;
	}

	public void setTemporaryAddress(boolean temporaryAddress)
	{
		this.temporaryAddress = temporaryAddress;
	}

	public List<HousingCertificateDocument> getDocuments()
	{
		return this.documents;
	}

	public void setDocuments(List<HousingCertificateDocument> documents)
	{
		this.documents = documents;
	}

	/**
	 * Joins surname and name with a space and appends patronymic only when it is non-null; a null
	 * surname or name is not skipped and appears as "null". Example: surname "A", name "B",
	 * patronymic null gives "A B".
	 */
	public String getFullName()
	{
		String fullName = this.surname + " " + this.name;
		if (this.patronymic != null) {
			fullName = fullName + " " + this.patronymic;
		}
		return fullName;
	}

	/**
	 * Matches currentLanguage case-insensitively against "ru", then "en"; any other value takes
	 * the third branch, and a null argument throws. Example: "en", full name "A B", iin "123", not
	 * temporary gives "A B, IIN 123 (constantly)"; when temporary, the suffix carries the end date
	 * formatted as dd-MM-yyyy.
	 */
	public String getDisplayInformation(String currentLanguage)
	{
		String result = getFullName();
		if (currentLanguage.equalsIgnoreCase("ru"))
		{
			result = result + ", ИИН " + getIin();
			if (isTemporaryAddress()) {
				// Requires addressEndDate to be set whenever temporaryAddress is true, because
				// unboxing a null Long throws NullPointerException; the same holds in the other
				// two branches.
				result = result + " (временно по " + DateUtils.getFormattedDate(getAddressEndDate().longValue(), "dd-MM-yyyy") + ")";
			} else {
				result = result + " (постоянно)";
			}
		}
		else if (currentLanguage.equalsIgnoreCase("en"))
		{
			result = result + ", IIN " + getIin();
			if (isTemporaryAddress()) {
				result = result + " (temporary before " + DateUtils.getFormattedDate(getAddressEndDate().longValue(), "dd-MM-yyyy") + ")";
			} else {
				result = result + " (constantly)";
			}
		}
		else
		{
			result = result + ", ЖСН " + getIin();
			if (isTemporaryAddress()) {
				result = result + " (уақытша дейін " + DateUtils.getFormattedDate(getAddressEndDate().longValue(), "dd-MM-yyyy") + ")";
			} else {
				result = result + " (тұрақты)";
			}
		}
		return result;
	}
}
