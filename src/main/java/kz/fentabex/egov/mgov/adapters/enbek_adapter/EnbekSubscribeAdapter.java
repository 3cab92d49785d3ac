package kz.fentabex.egov.mgov.adapters.enbek_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.BaseListAdapter;
import kz.fentabex.egov.mgov.model.enbek_models.EnbekSubscribe;

/**
 * Shows each vacancy subscription's title, and its profession and region in the app language.
 */
public class EnbekSubscribeAdapter extends BaseListAdapter<EnbekSubscribe> {

    public EnbekSubscribeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_enbek_item, parent, false);
        }
        EnbekSubscribe item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title_text_view)).setText(item.getTitle());

        EnbekSubscribe.EnbekSubscribeDescription description = item.getDescription();
        String description_text = "";
        if (description != null) {
            // Kazakh is the language that is neither RU nor EN; prof has no Kazakh variant.
            String language = mContext.getString(R.string.language);
            boolean kz = !language.equalsIgnoreCase("RU") && !language.equalsIgnoreCase("EN");
            description_text = description.getProf() + "\n" + (kz ? description.getRegion_kz() : description.getRegion());
        }
        ((TextView) convertView.findViewById(R.id.description_text_view)).setText(description_text);

        return convertView;
    }
}
