/*
 * Describes a service user as a tree of nested inner classes: roles and uin at the top, an
 * Availability flag with a message, and Info holding an organization and a Person. Person carries
 * identity fields, birth and registry addresses and two Documents arrays, actualDocuments and
 * documents. Addresses and documents reuse Nationality, DocumentType and InvalidityReason for
 * coded or multilingual values.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class CurrentServiceUser implements Serializable {
	private static final long serialVersionUID = 1L;
	public Availability availability;
	public Info info;
	public String[] roles;
	public String uin;

	/**
	 * Each nested class is non-static, so every instance is bound to an enclosing
	 * CurrentServiceUser.
	 */
	public class Availability implements Serializable {
		public boolean available;
		public String message;
	}

	public class Info implements Serializable {
		public String organization;
		public Person person;
	}

	public class Person implements Serializable {
		public RegistryAddress birthAddress;
		public boolean capable;
		public long currentAge;
		public Nationality citizenship;
		public long dateOfBirth;
		public String fullName;
		public String gender;
		public boolean hasActualDocuments;
		public Name name;
		public Nationality nationality;
		public RegistryAddress registryAddress;
		public String status;
		public String statusCode;
		public String uin;
		public Documents[] actualDocuments;
		public Documents[] documents;
	}

	public class RegistryAddress implements Serializable {
		public String building;
		public String city;
		public Nationality country;
		public Nationality district;
		public String flat;
		public String housing;
		public String street;
		public long yearsOfResidence;
		public InvalidityReason invalidityReason;
		public Nationality region;
	}

	public class Documents implements Serializable {
		public boolean actual;
		/**
		 * Begin, birth and end dates are longs, while giveToPersonDate and invalidityDate are kept
		 * as strings.
		 */
		public long beginDate;
		public long birthDate;
		public Nationality documentInvalidity;
		public DocumentType documentType;
		public long endDate;
		public String giveToPersonDate;
		public String invalidityDate;
		/**
		 * DocumentType is reused for the issuing organization and the status, each a code with
		 * Kazakh and Russian names and a changeDate.
		 */
		public DocumentType issueOrganization;
		public Name name;
		public String number;
		public String series;
		public DocumentType status;
	}

	public class DocumentType implements Serializable {
		public long changeDate;
		public String code;
		public String nameKz;
		public String nameRu;
	}

	public class InvalidityReason implements Serializable {
		public String en;
		public String kk;
		public String ru;
	}
}
