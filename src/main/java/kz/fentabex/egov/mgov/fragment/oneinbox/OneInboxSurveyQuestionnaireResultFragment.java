/*
 * Lists the questions of a survey passed as a serialized argument, with
 * OneInboxSurveyQuestionnaireResultAdapter building the rows. onCreateView binds the views and
 * hands the survey to prepareLayout, which fills the list and switches the view switcher to its
 * second child.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.oneinbox.OneInboxSurveyQuestionnaireResultAdapter;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder.SurveyDetailedInfo;

public class OneInboxSurveyQuestionnaireResultFragment extends BaseFragment {

    /**
     * Same key string that OneInboxSurveyFragment uses when it creates this screen through
     * newInstance.
     */
    private static final String EXTRA_ONE_INBOX_SURVEY_DATA = MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_DATA";
    private ListView mQuestionsListView;
    private ViewSwitcher mViewSwitcher;

    public static OneInboxSurveyQuestionnaireResultFragment newInstance(SurveyDetailedInfo surveyDetailedInfo) {

        OneInboxSurveyQuestionnaireResultFragment fragment = new OneInboxSurveyQuestionnaireResultFragment();
        Bundle extras = new Bundle();

        extras.putSerializable(EXTRA_ONE_INBOX_SURVEY_DATA, surveyDetailedInfo);
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_inbox_survey_questionnaire_result, container, false);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        TextView textViewError = (TextView) view.findViewById(R.id.textViewError);

        mQuestionsListView = (ListView) view.findViewById(R.id.questions_list_view);
        // The error text is shown in place of the list while the adapter has no rows.
        mQuestionsListView.setEmptyView(textViewError);

        prepareLayout((SurveyDetailedInfo) getArguments().getSerializable(EXTRA_ONE_INBOX_SURVEY_DATA));

        return view;
    }

    private void prepareLayout(SurveyDetailedInfo surveyInfo) {
        // Both children are selected within one synchronous call, so once it returns, child 1 is
        // the one shown. The survey's question array goes straight to the adapter.
        mViewSwitcher.setDisplayedChild(0);
        OneInboxSurveyQuestionnaireResultAdapter adapter = new OneInboxSurveyQuestionnaireResultAdapter(getActivity(), surveyInfo.getQuestions());
        mQuestionsListView.setAdapter(adapter);
        mViewSwitcher.setDisplayedChild(1);
    }
}
