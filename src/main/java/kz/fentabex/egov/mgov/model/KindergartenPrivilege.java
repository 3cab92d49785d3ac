/*
 * Privilege option with a code, a signing flag, untyped required documents and two-language names.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class KindergartenPrivilege {
    public String code;
    public Object requiredDocuments;
    public boolean signable;
    public String nameRu;
    public String nameKk;

    /**
     * Each check compares code exactly with one fixed string. It throws NullPointerException when
     * code is null, and codes with spaces don't match.
     */
    public boolean isForOrphans() {
        return code.equals("4");
    }

    public boolean isChildrenOfDisabled() {
        return code.equals("2");
    }

    public boolean isUnderGuardianship() {
        return code.equals("3");
    }

    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return nameRu;
        } else {
            return nameKk;
        }
    }


}
