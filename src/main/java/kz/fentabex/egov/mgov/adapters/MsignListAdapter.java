/*
 * Lists phone numbers, each with its certificates, in a ListView. Each row shows the number and
 * builds one nested sub-row per certificate. Tapping a sub-row replaces the activity's container
 * fragment with a detail screen for that number and certificate, kept on the back stack. Row views
 * are recycled through a view holder, while the certificate sub-rows are rebuilt on every bind.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.personal_dossie.PhoneNumberMsignInformationFragment;
import kz.fentabex.egov.mgov.model.MsignListInformation;
import kz.fentabex.egov.mgov.model.PhoneNumberWithCertificates;
import kz.fentabex.egov.mgov.model.personal_dossie.CertificateInformation;

public class MsignListAdapter extends BaseAdapter {
    private Context mContext;
    private MsignListInformation mMignList;
    private FragmentActivity mActivity;

    public MsignListAdapter(Context context, FragmentActivity activity, MsignListInformation msignList) {
        this.mContext = context;
        this.mMignList = msignList;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return mMignList == null ? 0 : mMignList.GetMsignLenght();
    }

    @Override
    public PhoneNumberWithCertificates getItem(int position) {
        return mMignList.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsignViewHolder holder;
        final PhoneNumberWithCertificates msignListInformation = getItem(position);
        final String phoneNumber = msignListInformation.getPhoneNumber();

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_msign, parent, false);
            holder = new MsignViewHolder();
            holder.mMsignNumber = (TextView) convertView.findViewById(R.id.phone_number);
            holder.mCertificatesListLayout = (LinearLayout) convertView.findViewById(R.id.certificate_layout);
            convertView.setTag(holder);
        } else {
            holder = (MsignViewHolder) convertView.getTag();
        }
        // The row itself takes no clicks; only the certificate sub-rows added below respond to
        // taps.
        convertView.setOnClickListener(null);
        holder.mMsignNumber.setText(msignListInformation.getPhoneNumber());
        // Sub-rows from the previous binding of a recycled row are dropped first, otherwise they
        // would pile up under the current certificates.
        holder.mCertificatesListLayout.removeAllViews();

        for (int i = 0; i < msignListInformation.certificate.length; i++) {

            // Captured as a per-iteration final so each click listener opens its own certificate,
            // not the last one in the loop.
            final CertificateInformation certificateInformation = msignListInformation.certificate[i];
            // Inflated without a parent, so no layout params are taken from a container; the
            // sub-row is attached afterwards with addView.
            final LinearLayout certificateRowItem = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.row_msign_certificate, null);
            ((TextView) certificateRowItem.findViewById(R.id.alias)).setText(msignListInformation.certificate[i].alias);
            // Only the first certificate of a number shows the upper separator.
            if (i == 0)
                certificateRowItem.findViewById(R.id.view_separator_above).setVisibility(View.VISIBLE);

            // The last certificate drops its bottom separator unless this is the last phone
            // number; e.g. with 3 numbers, rows 0 and 1 hide it while row 2 keeps it to close the
            // list.
            if (i == (msignListInformation.certificate.length - 1) && (getCount() - 1) != (position)) {
                certificateRowItem.findViewById(R.id.view_separator).setVisibility(View.GONE);
            }
            certificateRowItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addToBackStack lets Back return to this list after the detail fragment
                    // replaces it in the container.
                    mActivity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                            .replace(R.id.container, PhoneNumberMsignInformationFragment.newInstance(new Bundle(), phoneNumber, certificateInformation)).commit();
                }
            });
            holder.mCertificatesListLayout.addView(certificateRowItem);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    private class MsignViewHolder {
        public TextView mMsignNumber;
        public LinearLayout mCertificatesListLayout;
    }
}
