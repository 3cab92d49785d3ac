/*
 * Wraps a nested code object that holds code system details and Kazakh and Russian names; the
 * getters and toString all read through the code field. No field has an annotation, so Gson
 * matches keys by field name.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class ReasonDictionary {
    public ReasonDictionary()
    {

    }

    @Override
    public String toString() {
        // Every language other than "ru" in any case, "kk" and "en" included, shows the Kazakh
        // name.
        String language = Locale.getDefault().getLanguage();
         if (!language.equalsIgnoreCase("RU"))
            return code.displayNameKz;
        else
        return code.displayNameRu;
    }

    private class Code
    {
        public String code;
        public String codeSystem;
        public String codeSystemName;
        public String codeSystemVersion;
        public String displayNameKz;
        public String displayNameRu;
    }
    public String getCode() { return code.code;}
    public String getCodeSystem() {return code.codeSystem;}
    public String getCodeSystemName() {return code.codeSystemName;}
    public String getCodeSystemVersion() {return code.codeSystemVersion;}
    public String getNameKz() {return code.displayNameKz;}
    public String getNameRu() {return code.displayNameRu;
}
    public Code code;
}
