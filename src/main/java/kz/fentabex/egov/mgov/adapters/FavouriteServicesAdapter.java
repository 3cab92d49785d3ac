/*
 * Lists favourite services from a database cursor. Each cursor row holds a service ID in the
 * favourite_service_id column. bindView resolves that ID through the ServiceListManager singleton
 * to get a display name. newView inflates the row and attaches the holder that bindView then reads
 * from the tag, so rows must come from newView.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

public class FavouriteServicesAdapter extends CursorAdapter {

    public FavouriteServicesAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c ,autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The column index is looked up by name on every bind.
        String serviceId = cursor.getString(cursor.getColumnIndex("favourite_service_id"));
        CatalogService service = ServiceListManager.getInstance(context).getServiceById(serviceId);
        if (service != null) {
            holder.textView.setText(service.getName().toString());
        } else {
            // An unknown service ID shows empty text. This also clears a name left over from a
            // recycled row.
            holder.textView.setText("");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_service, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.grid_name);
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        public TextView textView;
    }
}
