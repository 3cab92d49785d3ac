/*
 * Lists services with the number of times each was used. Tapping a row opens the matching catalog
 * service. When the service is not yet in ServiceListManager's catalog, the catalog is loaded
 * first and the service is opened in the load callback. If the service still cannot be found, an
 * error dialog is shown instead of starting an activity.
 */
package kz.fentabex.egov.mgov.adapters.personal_dossie;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.tbt.ServiceList;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

public class ServiceListAdapter extends BaseAdapter {

    private Context mContext;
    private ServiceList[] mSections;
    private FragmentActivity mActivity;

    public ServiceListAdapter(Context context, FragmentActivity activity, ServiceList[] sections) {
        super();
        mContext = context;
        // A null array is replaced by an empty one, so getCount and getItem never see null.
        mSections = sections != null ? sections : new ServiceList[0];
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mSections.length;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public ServiceList getItem(int position) {
        return mSections[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServiceList section = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The row is inflated once, and its two text views are cached in a holder kept in the
            // view tag for reuse.
            convertView = inflater.inflate(R.layout.row_tbt_section, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mServiceName = (TextView) convertView.findViewById(R.id.service_name);
            viewHolder.mServiceUsage = (TextView) convertView.findViewById(R.id.service_usage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setOnClickListener(null);

        // The name is converted to a string by concatenating it with an empty string.
        viewHolder.mServiceName.setText(""+section.name.toString());
        // The usage line is built as the text before, a space, the count, a space, then the text
        // after.
        viewHolder.mServiceUsage.setText(mActivity.getString(R.string.tbt_before_usage)+" "+ section.usageCount+" " +
                mActivity.getString(R.string.tbt_after_usage));

        // The listener is set on every bind, so a recycled row opens its current service. The code
        // it uses comes from the final local section.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the catalog has no entry for this code, the services are loaded, and
                // openService runs only once onResult fires. Otherwise the service opens straight
                // away.
                if (ServiceListManager.getInstance(mActivity).getServiceById(section.code) == null) {
                    ServiceListManager.loadServices(mActivity, new ServiceListManager.LoadServicesInterface() {
                        @Override
                        public void onResult() {
                            openService(section.code);
                        }
                    });
                } else {
                    openService(section.code);
                }
            }
        });
        return convertView;
    }

    /**
     * The service is looked up again at open time. If it is found, its internal intent is started
     * by id. If it is missing, for example because loading did not add it, an error dialog is
     * shown instead.
     */
    private void openService(String code) {
        final CatalogService service = ServiceListManager.getInstance(mActivity).getServiceById(code);
        if (service != null) {
            mActivity.startActivity(ServiceListManager.getServiceIntentInternal(mActivity, service.getId()));
        } else {
            CustomDialog dialog = new CustomDialog(mActivity, 2);
            dialog.setTitle(mActivity.getString(R.string.error_no_docs));
            dialog.setMessage(mActivity.getString(R.string.service_temporarily_unavailable));
            dialog.show();
        }
    }

    private class ViewHolder {
        public TextView mServiceName;
        public TextView mServiceUsage;
    }
}
