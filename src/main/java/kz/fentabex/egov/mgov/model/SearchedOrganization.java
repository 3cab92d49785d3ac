/*
 * Organization search result with identifiers and names in two languages. toString gives nameRu
 * for an RU default locale and nameKz for every other, with no fallback, so it may return null.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;
import java.util.Locale;

public class SearchedOrganization implements Serializable {

    private static final long serialVersionUID = -4835954153484294586L;

    public String bin;
    public String nameRu;
    public String nameKz;
    public String rnn;
    public String minjustRegNumber;
    public String internalId;

    @Override
    public String toString() {
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("RU")){
            return this.nameRu;
        }
        else return this.nameKz;
    }

}
