/*
 * Has the same content as MultiLanguageName under another type name.
 */
package kz.fentabex.egov.mgov.model.approval;

import kz.fentabex.egov.mgov.model.MultiLanguageName;

public class LocalizedValues extends MultiLanguageName {
}
