/*
 * Backs the list of surveys. Each row shows the name, end date, government agency and category,
 * with names taken in the current language. Tapping a row passes the survey id to the host
 * callback, which opens the details. Child views are cached in a holder kept in the view tag, and
 * a null entry is bound as a new SurveyDetailedInfo.
 */
package kz.fentabex.egov.mgov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder.SurveyDetailedInfo;
import kz.fentabex.egov.mgov.utils.DateUtils;

/**
 * Custom adapter, which allows to display the list of surveys inside the ListView.
 */
public class OneInboxSurveySectionAdapter extends BaseAdapter {

    private Context mContext;
    private SurveyDetailedInfo[] mSurveyDetailedInfo;
    private SurveyClickListenerInterface mCallback;

    public OneInboxSurveySectionAdapter(Context
                                                context, SurveyDetailedInfo[] surveyList, SurveyClickListenerInterface callback) {
        mSurveyDetailedInfo = surveyList;
        mContext = context;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return mSurveyDetailedInfo == null ? 0 : mSurveyDetailedInfo.length;
    }

    @Override
    public SurveyDetailedInfo getItem(int position) {
        return mSurveyDetailedInfo[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the survey id travels through the click listener instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyDetailedInfo surveyDetailedInfo = getItem(position);
        SurveyListInfoViewHolder viewHolder;

        // The row is inflated and its views are looked up only once. Recycled views return their
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new SurveyListInfoViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_one_inbox_survey_item, parent, false);
            viewHolder.mSurveyNameTextView = (TextView) convertView.findViewById(R.id.survey_name_textview);
            viewHolder.mEndDateTextView = (TextView) convertView.findViewById(R.id.end_date_textview);
            viewHolder.mGovernmentAgencyTextView = (TextView) convertView.findViewById(R.id.government_agency_textview);
            viewHolder.mCategoryTextView = (TextView) convertView.findViewById(R.id.category_textview);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SurveyListInfoViewHolder) convertView.getTag();
        }

        // A null entry is replaced with a new SurveyDetailedInfo so the binding below runs. Its
        // values come from that class's defaults.
        if (surveyDetailedInfo == null) {
            surveyDetailedInfo = new SurveyListBuilder().new SurveyDetailedInfo();
        }

        // The id is captured in a final local, so the click sends this row's survey.
        final long surveyId = surveyDetailedInfo.id;

        // The listener is set on the whole row and replaced on every bind, so a recycled view
        // never reports the survey it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.displaySurveyDetailedInformation(surveyId);
            }
        });

        viewHolder.mSurveyNameTextView.setText(surveyDetailedInfo.getName().getCurrentLanguageName(mContext));
        // The end date is shown as day-month-year with dashes.
        viewHolder.mEndDateTextView.setText(DateUtils.getFormattedDate(surveyDetailedInfo.endDate, "dd-MM-yyyy"));
        // This chains through the agency and category objects to their localized names.
        viewHolder.mGovernmentAgencyTextView.setText(surveyDetailedInfo.getGovAgency().getName().getCurrentLanguageName(mContext));
        viewHolder.mCategoryTextView.setText(surveyDetailedInfo.getCategory().getName().getCurrentLanguageName(mContext));

        return convertView;
    }

    private class SurveyListInfoViewHolder {
        public TextView mSurveyNameTextView;
        public TextView mEndDateTextView;
        public TextView mGovernmentAgencyTextView;
        public TextView mCategoryTextView;
    }

    public interface SurveyClickListenerInterface {
        public void displaySurveyDetailedInformation(long id);
    }
}
