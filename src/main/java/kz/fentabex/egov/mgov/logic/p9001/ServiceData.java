/*
 * Declares an empty public class with no fields or methods.
 */
package kz.fentabex.egov.mgov.logic.p9001;

public class ServiceData {
}
