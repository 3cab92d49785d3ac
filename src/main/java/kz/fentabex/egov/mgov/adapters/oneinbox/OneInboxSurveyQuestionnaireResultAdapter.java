/*
 * Backs a list of survey questions with their results. Each row shows the question name in the
 * current language, followed by a table with one row per answer and that answer's vote count. The
 * answer table is cleared and rebuilt on every bind, and child views are cached in a holder kept
 * in the view tag. A null entry is bound as a freshly built SurveyQuestionsInfo.
 */
package kz.fentabex.egov.mgov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder.SurveyQuestionsInfo;

/**
 * Custom adapter, which prepares data to display in the ListView.
 */
public class OneInboxSurveyQuestionnaireResultAdapter extends BaseAdapter {
    private Context mContext;
    private SurveyQuestionsInfo[] mQuestionsList;

    public OneInboxSurveyQuestionnaireResultAdapter(Context context, SurveyQuestionsInfo[] questionsList) {
        mContext = context;
        mQuestionsList = questionsList;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so an unset result list shows nothing.
        return mQuestionsList == null ? 0 : mQuestionsList.length;
    }

    @Override
    public SurveyQuestionsInfo getItem(int position) {
        return mQuestionsList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyQuestionsInfo surveyQuestionsInfo = getItem(position);
        SurveyQuestionsInfoHolder viewHolder;

        // The row is inflated only when nothing is recycled. Otherwise the holder saved in the tag
        // supplies the views.
        if (convertView == null) {
            viewHolder = new SurveyQuestionsInfoHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_one_inbox_survey_question_item, parent, false);
            viewHolder.mQuestionTextView = (TextView) convertView.findViewById(R.id.question_text_view);
            viewHolder.mAnswerTableLayout = (TableLayout) convertView.findViewById(R.id.answer_table_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SurveyQuestionsInfoHolder) convertView.getTag();
        }

        // A null entry becomes a new SurveyQuestionsInfo so the binding below runs. Its name and
        // answers come from that class's defaults.
        if (surveyQuestionsInfo == null) {
            surveyQuestionsInfo = new SurveyListBuilder().new SurveyQuestionsInfo();
        }

        viewHolder.mQuestionTextView.setText(surveyQuestionsInfo.getName().getCurrentLanguageName(mContext));

        // A recycled row keeps the answer rows of its previous question, so they are removed
        // first, or answers from two questions would appear together.
        if (viewHolder.mAnswerTableLayout.getChildCount() != 0) {
            viewHolder.mAnswerTableLayout.removeAllViews();
        }

        for (int i = 0; i < surveyQuestionsInfo.getAnswers().length; i++) {
            // One TableRow is inflated per answer, with no parent, and appended in array order.
            TableRow answerRow = (TableRow) LayoutInflater.from(mContext).inflate(R.layout.row_one_inbox_survey_answer_item, null);

            TextView answerTextView = (TextView) answerRow.findViewById(R.id.answer_text_view);
            TextView votesTextView = (TextView) answerRow.findViewById(R.id.votes_number_text_view);

            answerTextView.setText(surveyQuestionsInfo.getAnswers()[i].getName().getCurrentLanguageName(mContext));
            // resultCount is a long, so it is converted to a string before display. Passing a
            // number to setText would be read as a resource id instead.
            votesTextView.setText(Long.toString(surveyQuestionsInfo.getAnswers()[i].resultCount));

            viewHolder.mAnswerTableLayout.addView(answerRow);
        }

        return convertView;
    }

    private class SurveyQuestionsInfoHolder{
        public TextView mQuestionTextView;
        public TableLayout mAnswerTableLayout;
    }
}
