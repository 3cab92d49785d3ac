/*
 * Shows traffic penalties first and, after them, the rows of an optional CabinetServicesAdapter,
 * all in one list. Positions below the penalty count are drawn here. Higher positions are shifted
 * down by that count and passed to the services adapter for the count, view type, view and item.
 * The services adapter's view types come first, and the penalty rows take the extra type after
 * them, so recycled views never cross between the two layouts. Each penalty field is a value, a
 * label and a divider that are shown or hidden together.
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
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.TransportPenalty;

public class TransportPenaltiesAdapter extends BaseAdapter {

    private Context mContext;
    private TransportPenalty[] mTransportPenalties;
    private CabinetServicesAdapter mServicesAdapter;

    public TransportPenaltiesAdapter(Context context, TransportPenalty[] transportPenalties, CabinetServicesAdapter servicesAdapter) {
        mContext = context;
        // A null array becomes an empty one, so every length check below works and the list then
        // holds only service rows.
        mTransportPenalties = transportPenalties == null ? new TransportPenalty[0] : transportPenalties;
        mServicesAdapter = servicesAdapter;
    }

    @Override
    public int getCount() {
        // With 3 penalties and a services adapter holding 5 items, the count is 8. Without a
        // services adapter, only the penalties count.
        if (mServicesAdapter == null) {
            return mTransportPenalties.length;
        } else
            return mTransportPenalties.length + mServicesAdapter.getCount();
    }

    @Override
    public TransportPenalty getItem(int position) {
        // This reads only the penalty array, so it is meaningful only for positions below the
        // penalty count. Service items are reached through getService.
        return mTransportPenalties[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One slot is added for penalty rows on top of the services' types. For example, a
        // services adapter with 2 types gives 3 in all, and penalty rows use type 2.
        if (mServicesAdapter == null) {
            return 1;
        } else {
            return mServicesAdapter.getViewTypeCount() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // position > length - 1 is the same as position >= length. With 3 penalties, position 4
        // asks the services adapter about its item 1. Without a services adapter, getCount never
        // reaches these positions.
        if (position > mTransportPenalties.length - 1) {
            return mServicesAdapter.getItemViewType(position - mTransportPenalties.length);
        } else return getViewTypeCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > mTransportPenalties.length - 1) {
            // A service row is built entirely by the services adapter, using the shifted position
            // and the same convertView. The matching view types are what make that reuse valid.
            return mServicesAdapter.getView(position - mTransportPenalties.length, convertView, parent);
        } else {
            TransportPenalty transportPenalty = getItem(position);

            TransportPenaltyViewHolder holder;
            // Each field's value, label and divider are looked up together. The holder is stored
            // as the tag so recycled penalty rows skip these lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_transport_penalty, parent, false);

                holder = new TransportPenaltyViewHolder();
                holder.a = (TextView) convertView.findViewById(R.id.violatorFullName);
                holder.b = (TextView) convertView.findViewById(R.id.violatorFullNameLabel);
                holder.c = convertView.findViewById(R.id.violatorFullNameLine);
                holder.d = (TextView) convertView.findViewById(R.id.violationName);
                holder.e = (TextView) convertView.findViewById(R.id.violationNameLabel);
                holder.f = convertView.findViewById(R.id.violationNameLine);
                holder.g = (TextView) convertView.findViewById(R.id.violationPlace);
                holder.h = (TextView) convertView.findViewById(R.id.violationPlaceLabel);
                holder.i = convertView.findViewById(R.id.violationPlaceLine);
                holder.j = (TextView) convertView.findViewById(R.id.violationDate);
                holder.k = (TextView) convertView.findViewById(R.id.violationDateLabel);
                holder.l = convertView.findViewById(R.id.violationDateLine);
                holder.m = (TextView) convertView.findViewById(R.id.penaltyCost);
                holder.n = (TextView) convertView.findViewById(R.id.penaltyCostLabel);
                holder.o = convertView.findViewById(R.id.penaltyCostLine);
                holder.p = (TextView) convertView.findViewById(R.id.punishmentMain);
                holder.q = (TextView) convertView.findViewById(R.id.punishmentMainLabel);
                holder.r = convertView.findViewById(R.id.punishmentMainLine);
                holder.s = (TextView) convertView.findViewById(R.id.punishmentAdditional);
                holder.t = (TextView) convertView.findViewById(R.id.punishmentAdditionalLabel);
                holder.u = convertView.findViewById(R.id.punishmentAdditionalLine);
                holder.v = (TextView) convertView.findViewById(R.id.benName);
                holder.w = (TextView) convertView.findViewById(R.id.benNameLabel);
                holder.x = convertView.findViewById(R.id.benNameLine);
                holder.y = (TextView) convertView.findViewById(R.id.benBank);
                holder.z = (TextView) convertView.findViewById(R.id.benBankLabel);
                holder.A = convertView.findViewById(R.id.benBankLine);
                holder.B = (TextView) convertView.findViewById(R.id.knp);
                holder.C = (TextView) convertView.findViewById(R.id.knpLabel);
                holder.D = convertView.findViewById(R.id.knpLine);
                holder.E = (TextView) convertView.findViewById(R.id.knpName);
                holder.F = (TextView) convertView.findViewById(R.id.knpNameLabel);
                holder.G = convertView.findViewById(R.id.knpNameLine);
                holder.H = (TextView) convertView.findViewById(R.id.requestNumber);
                holder.I = (TextView) convertView.findViewById(R.id.requestNumberLabel);
                holder.J = convertView.findViewById(R.id.requestNumberLine);
                holder.K = (TextView) convertView.findViewById(R.id.status);
                holder.L = (TextView) convertView.findViewById(R.id.statusLabel);
                holder.M = convertView.findViewById(R.id.statusLine);
                convertView.setTag(holder);
            } else {
                holder = (TransportPenaltyViewHolder) convertView.getTag();
            }

            // Each call passes the value text, then the label view, the value view and the divider
            // for one field.
            hideNullValues(transportPenalty.violatorFullName, holder.b, holder.a, holder.c);
            hideNullValues(transportPenalty.violationName, holder.e, holder.d, holder.f);
            hideNullValues(transportPenalty.violationPlace, holder.h, holder.g, holder.i);
            // A violationDate of 0 counts as "no date", so the string stays null and the date
            // field is hidden. Any other value is formatted as day-month-year in the default
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String violationDateString = null;
            if (transportPenalty.violationDate != 0)
                violationDateString = dateFormat.format(new Date(transportPenalty.violationDate));
            hideNullValues(violationDateString, holder.k, holder.j, holder.l);
            // Float.toString never gives null or blank text, so the cost field is always shown.
            // For example, 1500 appears as "1500.0" and 0 appears as "0.0".
            hideNullValues(Float.toString(transportPenalty.penaltyCost), holder.n, holder.m, holder.o);
            hideNullValues(transportPenalty.punishmentMain, holder.q, holder.p, holder.r);
            hideNullValues(transportPenalty.punishmentAdditional, holder.t, holder.s, holder.u);
            hideNullValues(transportPenalty.benName, holder.w, holder.v, holder.x);
            hideNullValues(transportPenalty.benBank, holder.z, holder.y, holder.A);
            hideNullValues(transportPenalty.knp, holder.C, holder.B, holder.D);
            hideNullValues(transportPenalty.knpName, holder.F, holder.E, holder.G);
            hideNullValues(transportPenalty.requestNumber, holder.I, holder.H, holder.J);
            hideNullValues(transportPenalty.status, holder.L, holder.K, holder.M);

            return convertView;

        }
    }

    public boolean isService(int position) {
        return position > mTransportPenalties.length;
    }

    public CatalogService getService(int position) {
        // Turns a list position into a services index by subtracting the penalty count. With 3
        // penalties, position 5 gives service item 2.
        return mServicesAdapter.getItem(position - mTransportPenalties.length);
    }

    /**
     * Treats null, empty and whitespace-only strings alike: the label, value and divider are set
     * to GONE. Otherwise the value text is written and all three are made visible.
     */
    private void hideNullValues(String toCheck, TextView viewLabel, TextView viewValue, View viewLine) {
        if (toCheck == null || toCheck.trim().isEmpty()) {
            viewLabel.setVisibility(View.GONE);
            viewValue.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            // Text is written only in this branch. A field hidden on a recycled row may keep old
            // text, but it stays GONE until a non-blank value shows it again.
            viewValue.setText(toCheck);
            viewLabel.setVisibility(View.VISIBLE);
            viewValue.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A static nested holder, so it keeps no reference to the adapter. Its fields come in threes,
     * in the order they are filled in getView.
     */
    private static class TransportPenaltyViewHolder {
        TextView a;
        TextView b;
        View c;
        TextView d;
        TextView e;
        View f;
        TextView g;
        TextView h;
        View i;
        TextView j;
        TextView k;
        View l;
        TextView m;
        TextView n;
        View o;
        TextView p;
        TextView q;
        View r;
        TextView s;
        TextView t;
        View u;
        TextView v;
        TextView w;
        View x;
        TextView y;
        TextView z;
        View A;
        TextView B;
        TextView C;
        View D;
        TextView E;
        TextView F;
        View G;
        TextView H;
        TextView I;
        View J;
        TextView K;
        TextView L;
        View M;
    }
}
