/*
 * Shows social status records from an array, one row each. Each row holds the record's name and
 * its issue and expiry dates formatted as dd-MM-yyyy. The name is chosen in Russian or Kazakh
 * according to the app's language string. `setItems` swaps the array and redraws the list. A null
 * array gives no rows. `hideNullValues` shows or hides a label together with its value.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.SocialStatus;

public class SocialStatusAdapter extends BaseAdapter
{

    private Context mContext;
    private SocialStatus[] mListSocialStatus;

    public SocialStatusAdapter(Context c, SocialStatus[] listSocialStatus)
    {
        mContext = c;
        // The array is kept as given, not copied, so later changes to it appear on the next
        // redraw.
        mListSocialStatus = listSocialStatus;
    }

    @Override
    public int getCount()
    {
        if (mListSocialStatus == null)
        {
            return 0;
        }
        else
        {
            return mListSocialStatus.length;
        }

    }

    @Override
    public SocialStatus getItem(int paramInt)
    {
        return mListSocialStatus[paramInt];
    }

    @Override
    public long getItemId(int arg0)
    {
        // Every row reports id 0.
        return 0;
    }


    public void setItems(SocialStatus[] mSocialStatus) {
        mListSocialStatus = mSocialStatus;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View localView = convertView;
        SocialStatusViewHolder holder;

        // A new formatter for each row. `SimpleDateFormat` is not thread-safe, and a local
        // instance is never shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        final SocialStatus item = mListSocialStatus[position];

        if (convertView == null)
        {
            localView = LayoutInflater.from(mContext).inflate(R.layout.row_social_status, parent, false);
            holder = new SocialStatusViewHolder();
            holder.nameValue = (TextView)localView.findViewById(R.id.name_textview);
            holder.nameLabel = (TextView)localView.findViewById(R.id.name_label_textview);
            holder.issueDateValue = (TextView)localView.findViewById(R.id.issue_date_textview);
            holder.issueDateLabel = (TextView)localView.findViewById(R.id.issue_date_label_textview);
            holder.expireDateValue = (TextView)localView.findViewById(R.id.expire_date_textview);
            holder.expireDateLabel = (TextView)localView.findViewById(R.id.expire_date_label_textview);
            localView.setTag(holder);
        }
        else
        {
            holder = (SocialStatusViewHolder) localView.getTag();
        }


        // The language resource "RU" picks the Russian text; any other value picks the Kazakh
        // text. A null text hides the name label and value.
        String nameValue  = (mContext.getString(R.string.language).equals("RU")) ? item.name.ruText : item.name.kkText;

        hideNullValues(nameValue, holder.nameLabel, holder.nameValue);
        // The dates are milliseconds since the epoch, read by `java.sql.Date(long)` and formatted
        // in the default time zone. For example, 86400000 is "02-01-1970" in UTC. `format` never
        // returns null, so both date pairs always stay visible.
        hideNullValues(dateFormat.format(new Date(item.issueDate)), holder.issueDateLabel, holder.issueDateValue);
        hideNullValues(dateFormat.format(new Date(item.expireDate)), holder.expireDateLabel, holder.expireDateValue);

        return localView;
    }

    /**
     * A null value hides both the label and the text. A non-null value sets the text and shows
     * both the label and the text.
     */
    private void hideNullValues(String value, TextView label, TextView textview)
    {
        // Both views are set in each branch because a recycled row may carry visibility from an
        // earlier item.
        if (value == null)
        {
            label.setVisibility(View.GONE);
            textview.setVisibility(View.GONE);
        }
        else
        {
            label.setVisibility(View.VISIBLE);
            textview.setVisibility(View.VISIBLE);
            textview.setText(value);
        }
    }

    private static class SocialStatusViewHolder
    {
        TextView nameLabel;
        TextView nameValue;
        TextView issueDateLabel;
        TextView issueDateValue;
        TextView expireDateLabel;
        TextView expireDateValue;
    }
}
