package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class ServiceProvider {

    public int id;
    public String nameKz;
    public String nameRu;

    /**
     * nameKz only for language code KK or KZ; any other language returns nameRu.
     */
    @Override
    public String toString() {
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("KK") || Locale.getDefault().getLanguage().equalsIgnoreCase("KZ")){
            return this.nameKz;
        }
        return this.nameRu;
    }

}
