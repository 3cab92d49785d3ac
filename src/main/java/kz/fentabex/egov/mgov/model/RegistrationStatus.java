/*
 * Enum of registration states; WITHOUT_EDS is its only constant.
 */
package kz.fentabex.egov.mgov.model;

public enum RegistrationStatus {
	WITHOUT_EDS
}
