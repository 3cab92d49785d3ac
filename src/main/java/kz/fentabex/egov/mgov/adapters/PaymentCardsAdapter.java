/*
 * Lists payment cards, each row showing a masked card number and a status, with any missing field
 * hidden together with its label and line. Three static ID arrays are read in parallel, so index i
 * names the value, label and line views of one field. getView fills a holder from them once per
 * inflated row, then runs hideNullValues for each field and shows the card delimiter only if at
 * least one field had a value. Raw status codes pass through checkPaymentCardStatus to become
 * display labels.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.PaymentCardsInfo;

public class PaymentCardsAdapter extends BaseAdapter {

    /**
     * Index i in this array and in the two below belongs to the same field, so all three must keep
     * the same order and length.
     */
    private static final int[] PAYMENT_CARDS_TEXTVIEW_IDS = new int[]{R.id.masked_card_number_textview,
            R.id.feature_card_textview};
    private static final int[] PAYMENT_CARDS_LABEL_IDS = new int[]{R.id.masked_card_number_label_textview,
            R.id.feature_card_label_textview};
    private static final int[] PAYMENT_CARDS_LINE_IDS = new int[]{R.id.masked_card_number_line, R.id.feature_card_line};
    private Context mContext;
    private PaymentCardsInfo[] mPaymentCardsInfoList;

    public PaymentCardsAdapter(Context context, PaymentCardsInfo[] paymentCardsInfoList) {
        this.mContext = context;
        this.mPaymentCardsInfoList = paymentCardsInfoList;
    }

    @Override
    public int getCount() {
        // A null array and an empty array both give 0 rows.
        return (mPaymentCardsInfoList == null || mPaymentCardsInfoList.length == 0) ? 0 : mPaymentCardsInfoList.length;
    }

    @Override
    public PaymentCardsInfo getItem(int position) {
        return mPaymentCardsInfoList[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentCardsViewHolder holder;
        PaymentCardsInfo item = getItem(position);
        // Becomes true once any field of this card has a value.
        boolean checkDelimiterVisibility = false;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_payment_cards, parent, false);
            // The holder arrays are sized to the number of fields.
            holder = new PaymentCardsViewHolder(PAYMENT_CARDS_TEXTVIEW_IDS.length);

            holder.mPaymentCardDelimiterLine = convertView.findViewById(R.id.card_delimiter_line);
            holder.mPaymentCardDelimiterView = convertView.findViewById(R.id.card_delimiter_view);

            for (int i = 0; i < PAYMENT_CARDS_TEXTVIEW_IDS.length; i++) {
                holder.mPaymentCardsLabels[i] = (TextView) convertView.findViewById(PAYMENT_CARDS_LABEL_IDS[i]);
                holder.mPaymentCardsLineFields[i] = convertView.findViewById(PAYMENT_CARDS_LINE_IDS[i]);
                holder.mPaymentCardsTextFields[i] = (TextView) convertView.findViewById(PAYMENT_CARDS_TEXTVIEW_IDS[i]);
            }

            convertView.setTag(holder);
        } else {
            holder = (PaymentCardsViewHolder) convertView.getTag();
        }
        // A null card leaves the row's views as they were last bound.
        if (item != null) {
            for (int i = 0; i < PAYMENT_CARDS_TEXTVIEW_IDS.length; i++) {
                // Switching on the view ID picks which card field feeds slot i.
                switch (PAYMENT_CARDS_TEXTVIEW_IDS[i]) {
                    case R.id.masked_card_number_textview:
                        // The |= keeps the flag true once any field is present; e.g. a card with
                        // only a masked number still shows the delimiter.
                        checkDelimiterVisibility |= hideNullValues(item.panMasked, holder.mPaymentCardsLabels[i], holder.mPaymentCardsTextFields[i], holder.mPaymentCardsLineFields[i]);
                        break;
                    case R.id.feature_card_textview:
                        checkDelimiterVisibility |= hideNullValues(checkPaymentCardStatus(item.status), holder.mPaymentCardsLabels[i], holder.mPaymentCardsTextFields[i], holder.mPaymentCardsLineFields[i]);
                        break;

                }

            }

            // When both fields are null, the delimiter is hidden as well, so the row collapses.
            int visibilityDelimiter = checkDelimiterVisibility ? View.VISIBLE : View.GONE;

            holder.mPaymentCardDelimiterLine.setVisibility(visibilityDelimiter);
            holder.mPaymentCardDelimiterView.setVisibility(visibilityDelimiter);
        }
        return convertView;
    }

    /**
     * Shows the label, value and line together and returns true when field is non-null; otherwise
     * hides all three and returns false, leaving the old text invisible.
     */
    private boolean hideNullValues(String field, TextView label, TextView textField, View line) {
        int visibility = View.VISIBLE;
        boolean checkValue = true;

        if (field == null) {
            checkValue = false;
            visibility = View.GONE;
        } else {
            textField.setText(field);
        }

        label.setVisibility(visibility);
        textField.setVisibility(visibility);
        line.setVisibility(visibility);

        return checkValue;
    }

    /**
     * Maps known status codes to localized labels. Any other string is returned unchanged, and
     * null stays null, so hideNullValues hides a missing status.
     */
    private String checkPaymentCardStatus(String paymentCardStatus) {
        if (paymentCardStatus != null) {

            switch (paymentCardStatus) {
                case "REGISTERED":
                    paymentCardStatus = mContext.getString(R.string.status_payment_registered_label);
                    break;
                // Both previous-payment codes share one label.
                case "PERVIOUS_PAID UNCOMPLETED":
                case "PERVIOUS_PAID":
                    paymentCardStatus = mContext.getString(R.string.status_previous_payment_label);
                    break;

            }
        }

        return paymentCardStatus;
    }

    /**
     * Holds the per-field view arrays plus the two delimiter views, filled once per inflated row.
     */
    private class PaymentCardsViewHolder {
        public TextView[] mPaymentCardsTextFields;
        public TextView[] mPaymentCardsLabels;
        public View[] mPaymentCardsLineFields;
        public View mPaymentCardDelimiterLine;
        public View mPaymentCardDelimiterView;

        public PaymentCardsViewHolder(int size) {
            mPaymentCardsTextFields = new TextView[size];
            mPaymentCardsLabels = new TextView[size];
            mPaymentCardsLineFields = new View[size];
        }
    }
}
