/*
 * Feeds a list view with penalty rows: the host passes a Penalties object through setData, and
 * getView fills the row_violation layout with each entry's qualification, commission date and
 * penalty size. Nothing is drawn until setData supplies a non-empty list, because getCount reports
 * zero for a null holder, a null inner list or an empty one. Recycled row views are reused as they
 * are passed in.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.p2101.Penalties;
import kz.fentabex.egov.mgov.model.p2101.Penalty;

public class PenaltiesAdapter extends BaseAdapter {
    private Context mContext;
    private Penalties penalties;

    public PenaltiesAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Only stores the reference and does not call notifyDataSetChanged, so the list redraws only
     * when something else triggers it.
     */
    public void setData(Penalties penalties){
        this.penalties = penalties;
    }

    @Override
    public int getCount() {
        if(penalties == null || penalties.penalties == null || penalties.penalties.size() == 0){
            return 0;
        } else {
            return penalties.penalties.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return penalties.penalties.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.row_violation, viewGroup, false);
        }

        Penalty penalty = penalties.penalties.get(i);
        TextView textViewPenaltyName = (TextView) view.findViewById(R.id.violation_name);
        textViewPenaltyName.setText(penalty.qualification);

        // commissionDate is turned into text, parsed as a long and read by Date as milliseconds
        // since the epoch. Formatting uses the default time zone, so 86400000 shows as 02-01-1970
        // in UTC.
        Date commissionDate = new Date(Long.parseLong(String.valueOf(penalty.commissionDate)));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String textDate = sdf.format(commissionDate);
        TextView textViewPenaltyDate = (TextView)  view.findViewById(R.id.violation_date);
        textViewPenaltyDate.setText(textDate);

        TextView textViewPenaltySum = (TextView) view.findViewById(R.id.violation_amount);
        textViewPenaltySum.setText(String.valueOf(penalty.penaltySize));

        return view;
    }


}
