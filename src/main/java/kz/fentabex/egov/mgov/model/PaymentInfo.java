/*
 * Serializable payment order summary: total and payable amounts as floats, per-service line items,
 * payer fio and iin, and the kbk, kno and knp codes with translated names. It also holds the order
 * date and number and a trustee iin. The translated strings and line items are private inner
 * classes, so only this class can read their fields.
 */
package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
    private static final long serialVersionUID = 560259393543914151L;

    public float amountAll;
    public float amountPay;
    public PaymentInfoData[] data;
    public String fio;
    public String iin;
    public String kbk;
    public String kno;
    public String knp;
    public TranslatedString knpName;
    public TranslatedString noName;
    public String noRnn;

    public long orderDate;
    public String orderNumber;

    public String trusteeIIN;

    /**
     * Holds the en, kk and ru variants of one text. As a non-static inner class, it keeps a
     * reference to its enclosing PaymentInfo.
     */
    private class TranslatedString implements Serializable {

        private static final long serialVersionUID = 5236482835572170315L;

        public String en;
        public String kk;
        public String ru;
    }

    /**
     * One line of the order: count, unit price, line sum as floats and pefromanceDays, with the
     * service name and detail as translated strings.
     */
    private class PaymentInfoData implements Serializable {

        private static final long serialVersionUID = -1413234398779894260L;

        public int count;
        public float paySum;
        public int pefromanceDays;
        public float price;
        public TranslatedString serviceDetail;
        public TranslatedString serviceName;
    }

}
