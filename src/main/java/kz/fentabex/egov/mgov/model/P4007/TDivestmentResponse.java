package kz.fentabex.egov.mgov.model.P4007;

import java.util.Date;
import java.util.Locale;

public class TDivestmentResponse {

    public TDivestment[] tDivestment;

    /**
     * This private type is separate from approval.LocalizedValues.
     */
    private class LocalizedValues {
        public String kk;
        public String ru;
        public String en;
    }

    public class TDivestment {
        public int deprivePeriod;
        public Date effectiveDate;
        public String iin;
        public String VUInfo;
        public String docNum;
        public String docSer;
    }

    public LocalizedValues errorMessage;

    /**
     * errorMessage is read without a null check, so a response with no errorMessage throws
     * NullPointerException. Each branch returns the value for the device language.
     */
    public String getLocalizedValues(){
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return errorMessage.ru;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK")) {
            return errorMessage.kk;
        } else {
            return errorMessage.en;
        }
    }
}
