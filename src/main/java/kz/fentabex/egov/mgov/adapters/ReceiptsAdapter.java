/*
 * Lists payment receipts with each one's name, debt and an editable amount, and turns them into a
 * payment request. Tapping an amount field opens a dialog instead of editing in place. Closing the
 * dialog writes the value into the shared Receipts model, reports the new total through
 * ReceiptsAdapterInterface and redraws the list. While setEnabled(false) is in effect, those taps
 * do nothing. getJSONObject serializes customer fields, the total and the receipt list from the
 * same model.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.model.Receipt;
import kz.fentabex.egov.mgov.model.Receipts;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptsAdapter extends BaseAdapter {
    private ReceiptsAdapterInterface    mCallback;
    private Context                     mContext;
    private Receipts                    mReceipts;
    /**
     * Gate for the amount dialog; it starts true.
     */
    private boolean                     mEnabled;

    private class ReceiptHolder {
        TextView nameText;
        TextView debtText;
        EditText amountInput;
    }

    public ReceiptsAdapter(ReceiptsAdapterInterface callback, Context context, Receipts receipts) {
        mCallback   = callback;
        mContext    = context;
        mReceipts   = receipts;
        mEnabled    = true;

        // Amounts are prepared on the model once, before any row is bound or any total is read.
        mReceipts.setAmounts();
        //Set Amounts
    }

    @Override
    public int getCount() {
        return mReceipts.receipts.length;
    }

    public Receipt getItem(int i) {
        return mReceipts.receipts[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Receipt receipt = getItem(i);
        ReceiptHolder amountHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.row_receipt, viewGroup, false);
            amountHolder = new ReceiptHolder();
            amountHolder.nameText = (TextView) view.findViewById(R.id.textViewReceiptName);
            amountHolder.debtText = (TextView) view.findViewById(R.id.textViewReceiptVal);
            amountHolder.amountInput = (EditText) view.findViewById(R.id.editTextAmount);
            view.setTag(amountHolder);
        } else {
            amountHolder = (ReceiptHolder) view.getTag();
        }

        //set common data

        amountHolder.nameText.setText(receipt.codeNameRu);
        // The amount field is refilled from the model on every bind, so values entered through the
        // dialog reappear after notifyDataSetChanged.
        amountHolder.debtText.setText(Double.toString(receipt.debt));
        amountHolder.amountInput.setText(receipt.getAmount());
        // A new listener on each bind carries the current position, so a recycled row edits the
        // receipt it now shows.
        amountHolder.amountInput.setOnClickListener(new OnClickListener(i));

        return view;
    }

    private class OnClickListener implements View.OnClickListener {
        private final int mPos;

        private OnClickListener(int position) {
            mPos = position;
        }

        @Override
        public void onClick(final View v) {
            if (mEnabled)
            {
                // Reuses the password-input dialog layout. Its field is switched to decimal number
                // input and prefilled with the current amount, for example 1500.0.
                CustomDialog dialog = new CustomDialog(mContext, 2, R.layout.template_dialog_password_input);
                dialog.setTitle(R.string.title_cost);
                dialog.setMessage(String.format(mContext.getString(R.string.value_to_pay_for), mReceipts.getNameAt(mContext, mPos)));
                dialog.setCloseButtonLabel(R.string.ok);
                final EditText input = (EditText) dialog.findViewById(R.id.etPassword);
                input.setText(getAmountAt(mPos));
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        mCallback.hideKeyboard(input);
                        // The raw text goes to the model unparsed, and setAmountAt also pushes the
                        // new total and refreshes the rows.
                        setAmountAt(mPos, input.getText().toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Formats with Double.toString, so an amount of 1500 shows as 1500.0.
     */
    private String getAmountAt(int i) {
        return Double.toString(mReceipts.receipts[i].amount);
    }

    public double getCountAmount() { return mReceipts.getCountAmout(); }

    private Double getTotalAmount() {
        return mReceipts.getCountAmoutToPay();
    }

    public String getCountAmountAsStr() {
        return Double.toString(getCountAmount());
    }

    /**
     * Updates the model first, so both the total sent to the callback and the redrawn rows see the
     * new value.
     */
    private void setAmountAt(int i, String value) {
        mReceipts.setAmount(i, value);
        mCallback.updateTotalAmount(Double.toString(getTotalAmount()));
        //renew adapter
        notifyDataSetChanged();
    }

    public void setEnabled(boolean val) {
        mEnabled = val;
    }

    /**
     * Builds the payment request body from the model plus the two identifiers the caller supplies,
     * with amount set to the model's payable total. On JSONException it prints the stack trace and
     * returns an empty object, so the result is never null.
     */
    public JSONObject getJSONObject(String declarantUin, String debtorIin) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("customerId",           mReceipts.customerId);
            obj.put("customerFio",          mReceipts.customerFio);
            obj.put("paymentCenterType",    mReceipts.paymentCenterType);
            obj.put("declarantUin",         declarantUin);
            obj.put("debtorIin",            debtorIin);
            obj.put("amount",               mReceipts.getCountAmoutToPay());
            obj.put("paymentReceiptList",   mReceipts.getJSONArray());

            // invoiceId comes from the first receipt only. An empty receipts array leaves it
            // unset.
            if(mReceipts.receipts.length > 0 && mReceipts.receipts[0] != null){
                obj.put("invoiceId",    mReceipts.receipts[0].invoiceId);
            }

            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Implemented by the callback owner. It receives the payable total as a string after each edit
     * and hides the soft keyboard for the dialog's input.
     */
    public interface ReceiptsAdapterInterface {
        void updateTotalAmount(String totalAmount);
        void hideKeyboard(View view);
    }
}
