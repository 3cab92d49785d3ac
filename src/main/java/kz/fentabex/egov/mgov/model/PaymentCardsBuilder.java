/*
 * Extends BaseRefreshData with a userCards holder. The inner, non-static class wraps the
 * userCardList array of PaymentCardsInfo, so creating it needs an enclosing instance.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class PaymentCardsBuilder extends BaseRefreshData {
    public PaymentCardsSingularBuilder userCards;

    public class PaymentCardsSingularBuilder implements Serializable {
        @SerializedName("userCardList")
        public PaymentCardsInfo[] userCardList;
    }
}
