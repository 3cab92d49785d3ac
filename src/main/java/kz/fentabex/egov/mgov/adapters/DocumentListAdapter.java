/*
 * Shows a list of personal documents. Each row gives a validity state, the type name with the
 * number, an optional series, begin and end dates, and the issuing organisation. Row views are
 * found once per inflated row and kept in a static holder attached as the view's tag. On each
 * bind, the validity state is worked out from the end date and the current time. The series and
 * organisation go through hideNullValues, which shows or hides the label, value and line together.
 */
package kz.fentabex.egov.mgov.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Document;
import kz.fentabex.egov.mgov.utils.DateUtils;

/**
 * Adapter for listview of documents details.
 */
public class DocumentListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The array is stored as given; a null array yields a count of zero.
     */
    private Document[] mDocumentList;

    /**
     *
     * @param context Context.
     * @param documents Document array.
     */
    public DocumentListAdapter(Context context, Document[] documents) {
        mContext = context;
        mDocumentList = documents;
    }

    @Override
    public int getCount() {
        if (mDocumentList == null) {
            return 0;
        }
        return mDocumentList.length;
    }

    @Override
    public Document getItem(int position) {
        return mDocumentList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same ID, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DocumentListViewHolder holder = null;
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        Document document = getItem(position);
        // Views are looked up only on first inflation; recycled rows get the same references back
        // from the tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_document_list, parent, false);

            holder = new DocumentListViewHolder();
            holder.stateTextView = (TextView) convertView.findViewById(R.id.document_state_textview);
            holder.documentTypeNameTextView = (TextView) convertView.findViewById(R.id.document_type_name_textview);
            holder.seriesTextView = (TextView) convertView.findViewById(R.id.series_textview);
            holder.seriesLabelTextView = (TextView) convertView.findViewById(R.id.series_label_textview);
            holder.seriesLine = convertView.findViewById(R.id.series_line);
            holder.beginDateTextView = (TextView) convertView.findViewById(R.id.begin_date_textview);
            holder.beginDateLabelTextView = (TextView) convertView.findViewById(R.id.begin_date_label_textview);
            holder.beginDateLine = convertView.findViewById(R.id.begin_date_line);
            holder.endDateTextView = (TextView) convertView.findViewById(R.id.end_date_textview);
            holder.endDateLabelTextView = (TextView) convertView.findViewById(R.id.end_date_label_textview);
            holder.endDateLine = convertView.findViewById(R.id.end_date_line);
            holder.issueOrganizationNameTextView = (TextView) convertView.findViewById(R.id.issue_organization_name_textview);
            holder.issueOrganizationNameLabelTextView = (TextView) convertView.findViewById(R.id.issue_organization_name_label_textview);
            holder.issueOrganizationNameLine = convertView.findViewById(R.id.issue_organization_name_line);

            convertView.setTag(holder);
        } else {
            holder = (DocumentListViewHolder) convertView.getTag();
        }

        // The end date is compared, in milliseconds, with the device clock. The document counts as
        // valid only while endDate is strictly later. For example, an endDate equal to the current
        // millisecond shows as not valid.
        if (document.endDate > System.currentTimeMillis()) {

            holder.stateTextView.setText(R.string.valid);
        } else {

            holder.stateTextView.setText(R.string.not_valid);
        }

        // The localised type name and the document number are joined by a single space into one
        // heading line.
        holder.documentTypeNameTextView.setText(
                document.documentTypeName.getCurrentLanguageName(mContext) + " " + document.number);
        hideNullValues(document.series, holder.seriesLabelTextView,
                holder.seriesTextView, holder.seriesLine);

        if (Long.toString(document.beginDate) == null) {

            holder.beginDateTextView.setVisibility(View.GONE);
            holder.beginDateLabelTextView.setVisibility(View.GONE);
            holder.beginDateLine.setVisibility(View.GONE);
        } else {

            // Both dates are formatted through DateUtils using the same day-month-year pattern
            // with dashes.
            String beginDate = DateUtils.getFormattedDate(document.beginDate, "dd-MM-yyyy");
            holder.beginDateTextView.setText(beginDate);
        }

        if (Long.toString(document.endDate) == null) {

            holder.endDateTextView.setVisibility(View.GONE);
            holder.endDateLabelTextView.setVisibility(View.GONE);
            holder.endDateLine.setVisibility(View.GONE);
        } else {

            String endDate = DateUtils.getFormattedDate(document.endDate, "dd-MM-yyyy");
            holder.endDateTextView.setText(endDate);
        }

        // The organisation name is localised against the adapter's context before the null check,
        // so only a null localised name hides the field.
        hideNullValues(document.issueOrganizationName.getCurrentLanguageName(mContext),
                holder.issueOrganizationNameLabelTextView, holder.issueOrganizationNameTextView,
                holder.issueOrganizationNameLine);

        return convertView;
    }

    /**
     * If value field null, hide views with this field.
     * @param fieldValue Text for field.
     */
    private void hideNullValues(String fieldValue, TextView labelTextView, TextView valueTextView,
                                View line) {

        // Both branches set all three visibilities, so a recycled row that an earlier null had
        // hidden becomes visible again. The text is written only when it is non-null.
        if (fieldValue == null) {
            labelTextView.setVisibility(View.GONE);
            valueTextView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {

            labelTextView.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            valueTextView.setText(fieldValue);
        }
    }

    /**
     * Static holder, so it keeps no reference to the adapter. It pairs each value view with its
     * label and divider line.
     */
    private static class DocumentListViewHolder {
        TextView stateTextView;
        TextView documentTypeNameTextView;
        TextView seriesTextView;
        TextView seriesLabelTextView;
        View seriesLine;
        TextView beginDateTextView;
        TextView beginDateLabelTextView;
        View beginDateLine;
        TextView endDateTextView;
        TextView endDateLabelTextView;
        View endDateLine;
        TextView issueOrganizationNameTextView;
        TextView issueOrganizationNameLabelTextView;
        View issueOrganizationNameLine;

    }
}
