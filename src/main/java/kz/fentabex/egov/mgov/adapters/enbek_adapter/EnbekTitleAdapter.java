package kz.fentabex.egov.mgov.adapters.enbek_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.BaseListAdapter;

/**
 * Shows the title of each row alone.
 */
public abstract class EnbekTitleAdapter<T> extends BaseListAdapter<T> {

    public EnbekTitleAdapter(Context context) {
        super(context);
    }

    protected abstract String getTitle(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_enbek_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title_text_view)).setText(getTitle(getItem(position)));
        convertView.findViewById(R.id.description_text_view).setVisibility(View.GONE);
        return convertView;
    }
}
