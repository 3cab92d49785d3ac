/*
 * Serializable top-level reply: a two-language result message plus the list of persons, each of
 * which holds its own documents. Either field stays null until set.
 */
package kz.fentabex.egov.mgov.model.gbdfl;

import java.io.Serializable;
import java.util.List;

public class HousingCertificateResponse implements Serializable
{
	/**
	 * A fixed version id keeps previously serialized replies readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1312092665546162123L;
	private DictionaryItemTwoLanguages messageResult;
	private List<HousingCertificatePerson> persons;

	public DictionaryItemTwoLanguages getMessageResult()
	{
		return this.messageResult;
	}

	public void setMessageResult(DictionaryItemTwoLanguages messageResult)
	{
		this.messageResult = messageResult;
	}

	public List<HousingCertificatePerson> getPersons()
	{
		return this.persons;
	}

	public void setPersons(List<HousingCertificatePerson> persons)
	{
		this.persons = persons;
	}
}
