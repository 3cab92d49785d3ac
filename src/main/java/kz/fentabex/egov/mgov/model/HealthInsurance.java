/*
 * Health insurance response holding update and response info, an int code and one Insurance
 * record. That record's payer, transaction type and status are each three-language texts. The
 * three inner text classes repeat the same toString rule, so a change to one must be made in all
 * three to keep labels consistent.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

public class HealthInsurance {
    public UpdateInfo updateInfo;
    public ResponseInfo responseInfo;
    public Insurance healthInsurance;
    public int code;

    /**
     * This is a non-static inner class, so creating one with new needs an enclosing
     * HealthInsurance. Amounts are kept as Strings, and the two long dates read 0 when absent.
     */
    public class Insurance {
        public Payer payer;
        public long payDate;
        public String senderName;
        public String senderUIN;
        public String lastAmount;
        public String totalAmount;
        public TransactionType transactionType;
        public Status status;
        public String payPeriod;
        public long receiptDate;

        public class TransactionType {
            public String enText;
            public String kkText;
            public String ruText;

            /**
             * Picks ruText for a Russian default locale and kkText for Kazakh when set; otherwise
             * it tries enText, then ruText, then kkText. Example: locale "de", enText null, ruText
             * "A" returns "A". Locale "kk" with kkText and enText null returns ruText, and gives
             * null only if all three are null.
             */
            public String toString() {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && ruText != null) {
                    return ruText;
                } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && kkText != null) {
                    return kkText;
                } else if (enText != null) {
                    return enText;
                } else {
                    return ruText != null ? ruText : kkText;
                }
            }
        }

        public class Status {
            public String enText;
            public String kkText;
            public String ruText;

            public String toString() {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && ruText != null) {
                    return ruText;
                } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && kkText != null) {
                    return kkText;
                } else if (enText != null) {
                    return enText;
                } else {
                    return ruText != null ? ruText : kkText;
                }
            }
        }

        public class Payer {
            public String enText;
            public String kkText;
            public String ruText;

            public String toString() {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && ruText != null) {
                    return ruText;
                } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK") && kkText != null) {
                    return kkText;
                } else if (enText != null) {
                    return enText;
                } else {
                    return ruText != null ? ruText : kkText;
                }
            }
        }
    }

}
