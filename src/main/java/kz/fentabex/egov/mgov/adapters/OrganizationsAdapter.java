/*
 * Shows an array of legal organizations as rows holding each organization's name and type,
 * recycling row views through a holder. The array is given once in the constructor and never
 * replaced.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.LegalOrganization;

public class OrganizationsAdapter extends BaseAdapter {
    private Context mContext;
    private LegalOrganization[] mOrganizations;

    public OrganizationsAdapter(Context context, LegalOrganization[] organizations) {
        mContext = context;
        mOrganizations = organizations;
    }

    @Override
    public int getCount() {
        // Expects a non-null array; its length is the row count.
        return mOrganizations.length;
    }

    @Override
    public LegalOrganization getItem(int position) {
        return mOrganizations[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LegalOrganization organization = getItem(position);
        OrganizationsHolder orgHolder;

        if (convertView == null) {
            orgHolder = new OrganizationsHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.organization_row, parent, false);
            orgHolder.nameTextView = (TextView) convertView.findViewById(R.id.org_name);
            orgHolder.typeTextView = (TextView) convertView.findViewById(R.id.org_type);
            convertView.setTag(orgHolder);
        } else {
            orgHolder = (OrganizationsHolder) convertView.getTag();
        }

        // Both fields are set on every bind, so a recycled row never keeps the previous
        // organization's text.
        orgHolder.nameTextView.setText(organization.orgName);
        orgHolder.typeTextView.setText(organization.orgType);

        return convertView;
    }

    /**
     * Caches the two text views so findViewById runs only when a row is first inflated.
     */
    private class OrganizationsHolder {
        TextView nameTextView;
        TextView typeTextView;
    }
}
