/*
 * Shows one survey's details from a SurveyDetailedInfo passed as a serialized argument, and lets
 * the user like or dislike it, open its comments or results, and step through its questions in a
 * dialog. onCreateView fills the labels and builds the questionnaire dialog once. The inner
 * DialogListenerHandler then drives that dialog and shares mQuestionnaireCounter, mAdapter and the
 * dialog views with the fragment. After the last question, the results are posted, the full survey
 * details are fetched again, and prepareLayout reapplies the action button label. Each network
 * call goes through OneInboxData with Volley listeners, and its callbacks dismiss the
 * mProgressDialog shown before the request.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.oneinbox.OneInboxSurveyAnswerAdapter;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.SurveyAssessmentBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder.SurveyDetailedInfo;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

import static kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE;

/**
 * Implements the Volley listeners itself, so the like and dislike requests report straight back to
 * onResponse and onErrorResponse.
 */
public class OneInboxSurveyFragment extends BaseFragment implements View.OnClickListener,
                                                                    ErrorListener,
                                                                    Listener<SurveyAssessmentBuilder>
{
    /**
     * Bundle key for the serialized survey. OneInboxSurveyQuestionnaireResultFragment builds the
     * same string, but each class reads only its own constant.
     */
    private static final String EXTRA_ONE_INBOX_SURVEY_DATA = MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_DATA";

    /**
     * Mode string sent with the detail request in refreshSurveyInfo.
     */
    private static final String       FULL_MODE = "full";
    private LinearLayout              mNegativeAssessmentButton;
    private LinearLayout              mPositiveAssessmentButton;
    private Button                    mCommentButton;
    private ButtonWithLoader          mSurveyActionButton;
    private TextView                  mPositiveAssessmentTextView;
    private TextView                  mNegativeAssessmentTextView;
    /**
     * The survey being shown; it is replaced by the refreshed details after a questionnaire is
     * submitted.
     */
    private SurveyDetailedInfo        mSurveyInformation;
    /**
     * Loading dialog of the latest request. Each request assigns a new one, and its callbacks
     * dismiss whatever this field holds at that moment.
     */
    private ProgressDialog            mProgressDialog;
    private OneInboxSurveyAnswerAdapter mAdapter;
    /**
     * Built once per view creation and reused each time the survey is taken, so its question text,
     * list and buttons are looked up only once.
     */
    private Dialog                    mQuestionnaireDialog;
    /**
     * Index into getQuestions() of the question currently shown in the dialog.
     */
    private int                       mQuestionnaireCounter;
    private ListView                  mAnswerListView;
    private TextView                  mQuestionTextView;
    /**
     * Kept so the action button can rewind the dialog to the first question before showing it.
     */
    private DialogListenerHandler     mDialogListener;

    /**
     * The survey travels as a Serializable argument, which onCreateView reads back under the same
     * key.
     */
    public static OneInboxSurveyFragment newInstance(SurveyDetailedInfo surveyDetailedInfo) {

        OneInboxSurveyFragment fragment = new OneInboxSurveyFragment();
        Bundle                 extras   = new Bundle();

        extras.putSerializable(EXTRA_ONE_INBOX_SURVEY_DATA, surveyDetailedInfo);
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_inbox_survey, container, false);

        TextView title;

        // The arguments must hold the survey under EXTRA_ONE_INBOX_SURVEY_DATA, as newInstance
        // sets it. Names are shown in the activity's current language.
        mSurveyInformation = (SurveyDetailedInfo) getArguments().getSerializable(EXTRA_ONE_INBOX_SURVEY_DATA);
        mQuestionnaireCounter = 0;

        title = (TextView) view.findViewById(R.id.survey_name_label);
        title.setText(mSurveyInformation.getName().getCurrentLanguageName(getActivity()));

        title = (TextView) view.findViewById(R.id.published_date_text_view);
        title.setText(DateUtils.getFormattedDate(mSurveyInformation.beginDate, "dd-MM-yyyy"));

        title = (TextView) view.findViewById(R.id.end_date_text_view);
        title.setText(DateUtils.getFormattedDate(mSurveyInformation.endDate, "dd-MM-yyyy"));

        title = (TextView) view.findViewById(R.id.government_agencies_name_text_view);
        title.setText(mSurveyInformation.getGovAgency().getName().getCurrentLanguageName(getActivity()));

        title = (TextView) view.findViewById(R.id.category_name_text_view);
        title.setText(mSurveyInformation.getCategory().getName().getCurrentLanguageName(getActivity()));

        // One handler serves both the answer adapter callbacks and the dialog buttons, so the
        // selection flag it keeps is the one the Next check reads.
        DialogListenerHandler listener = new DialogListenerHandler(false);
        mDialogListener = listener;

        // The survey must have at least one question, since index 0 is read here and an empty
        // array would throw.
        mAdapter = new OneInboxSurveyAnswerAdapter(getActivity(), mSurveyInformation.getQuestions()[mQuestionnaireCounter].getAnswers(), listener);
        mQuestionnaireDialog = createCustomMessageDialog(R.layout.message_pop_up_one_inbox_survey_questionnaire);
        mQuestionTextView = (TextView) mQuestionnaireDialog.findViewById(R.id.question_text_view);
        mQuestionTextView.setText(mSurveyInformation.getQuestions()[mQuestionnaireCounter].getName().getCurrentLanguageName(getActivity()));
        mAnswerListView      = (ListView) mQuestionnaireDialog.findViewById(R.id.answer_list_view);
        mAnswerListView.setAdapter(mAdapter);

        ButtonLoginWithLoader button = (ButtonLoginWithLoader) mQuestionnaireDialog.findViewById(R.id.next_question_button);
        button.setOnClickListener(listener);
        button = (ButtonLoginWithLoader) mQuestionnaireDialog.findViewById(R.id.cancel_questionnaire_button);
        button.setOnClickListener(listener);

        mPositiveAssessmentTextView = (TextView) view.findViewById(R.id.positive_assessment_text_view);
        mPositiveAssessmentTextView.setText(Long.toString(mSurveyInformation.likes));

        mNegativeAssessmentTextView = (TextView) view.findViewById(R.id.negative_assessment_text_view);
        mNegativeAssessmentTextView.setText(Long.toString(mSurveyInformation.dislikes));

        mSurveyActionButton = (ButtonWithLoader) view.findViewById(R.id.survey_action_button);
        mSurveyActionButton.setOnClickListener(this);

        mCommentButton = (Button) view.findViewById(R.id.comment_button);
        mCommentButton.setOnClickListener(this);

        // These two layouts get click listeners only in prepareLayout, and only for published
        // surveys.
        mPositiveAssessmentButton  = (LinearLayout) view.findViewById(R.id.positive_assessment_button);
        mNegativeAssessmentButton  = (LinearLayout) view.findViewById(R.id.negative_assessment_button);

        // Runs after mSurveyActionButton and both assessment layouts are bound, because
        // prepareLayout uses them.
        prepareLayout(mSurveyInformation.getStatus(), mSurveyInformation.getActionType());

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both assessments send the current id and counts. The reply arrives in this
            // fragment's onResponse or onErrorResponse.
            case R.id.positive_assessment_button:
                performPositiveAssessment(mSurveyInformation.id, mSurveyInformation.likes, mSurveyInformation.dislikes);
                break;

            case R.id.negative_assessment_button:
                performNegativeAssessment(mSurveyInformation.id, mSurveyInformation.likes, mSurveyInformation.dislikes);
                break;

            case R.id.comment_button:
                changeFragment(OneInboxSurveyCommentSectionFragment.newInstance(mSurveyInformation));
                break;

            case R.id.survey_action_button:
                mQuestionnaireCounter = 0;

                // Same test as in prepareLayout, so the dialog opens exactly when the button
                // carries the pass survey label. Any other status or action type opens the results
                // screen instead.
                if (mSurveyInformation.getStatus().equals(OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType.PUBLISHED.toString()) &&
                    mSurveyInformation.getActionType().equals(OneInboxSurveyFragmentActionType.PREVIEWED.toString()))
                {
                    mDialogListener.resetToFirstQuestion();
                    mQuestionnaireDialog.show();
                }
                else {
                    changeFragment(OneInboxSurveyQuestionnaireResultFragment.newInstance(mSurveyInformation));
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The fragment may be detached by the time Volley answers; in that case no UI is touched.
        if (getActivity() == null)
            return;

        GlobalUtils.handleHttpError(getActivity(), error);
        mProgressDialog.dismiss();
    }

    /**
     * Shows the server's new like and dislike counts. A null body shows a server fault dialog, and
     * the loading dialog is closed either way.
     */
    @Override
    public void onResponse(SurveyAssessmentBuilder surveyAssessmentBuilder) {
        if (getActivity() == null)
            return;

        if (surveyAssessmentBuilder == null)
            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
        else {
            mPositiveAssessmentTextView.setText(Long.toString(surveyAssessmentBuilder.likes));
            mNegativeAssessmentTextView.setText(Long.toString(surveyAssessmentBuilder.dislikes));
        }

        mProgressDialog.dismiss();
    }

    private void performPositiveAssessment(long id, long likes, long dislikes) {
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        // The fragment serves as both the success listener and the error listener.
        OneInboxData.V2PerformSurveyPositiveAssessment(getActivity(), DEFAULT_TYPE, id, likes, dislikes, this, this);
    }

    private void performNegativeAssessment(long id, long likes, long dislikes) {
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        OneInboxData.V2PerformSurveyNegativeAssessment(getActivity(), DEFAULT_TYPE, id, likes, dislikes, this, this);
    }

    /**
     * The label defaults to view results. A published survey in PREVIEWED state gets the pass
     * survey label, and any published survey enables like and dislike. Example: status PUBLISHED
     * with FINISHED keeps the view results label but still enables both assessment buttons. Status
     * and type must be non-null, because equals is called on them.
     */
    private void prepareLayout(String status, String type) {
        String buttonText = getString(R.string.title_action_button_view_results_label);

        if (status.equals(OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType.PUBLISHED.toString())) {
            if (type.equals(OneInboxSurveyFragmentActionType.PREVIEWED.toString()))
                buttonText = getString(R.string.title_action_button_pass_survey_label);

            mPositiveAssessmentButton.setOnClickListener(this);
            mNegativeAssessmentButton.setOnClickListener(this);
        }
        mSurveyActionButton.setText(buttonText);
    }

    /**
     * Creates a Dialog without a title bar whose content is the given layout. Views inside it are
     * then found through the dialog itself.
     */
    private Dialog createCustomMessageDialog(int layoutId) {

        Dialog dialogBox = new Dialog(getActivity());

        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(layoutId);

        return dialogBox;
    }

    /**
     * Replaces the container content and adds the step to the back stack, so Back returns to this
     * survey.
     */
    private void changeFragment(Fragment targetFragment){
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, targetFragment)
                .commit();
    }

    /**
     * Posts the questionnaire results for this survey id. On a non-empty reply the loading dialog
     * stays open, and refreshSurveyInfo closes it when the new details arrive. A null or empty
     * reply, or an HTTP error, closes it here.
     */
    private void saveQuestionnaireResults() {
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        OneInboxData.V2PerformSurveyReportResults(getActivity(),
                                                  DEFAULT_TYPE,
                mSurveyInformation.id,
                new Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (OneInboxSurveyFragment.this.getActivity() == null)
                            return;

                        if (response == null || response.isEmpty()) {
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                            mProgressDialog.dismiss();

                            return;
                        }
                        refreshSurveyInfo();
                    }
                },
                new ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (OneInboxSurveyFragment.this.getActivity() == null)
                            return;

                        GlobalUtils.handleHttpError(OneInboxSurveyFragment.this.getActivity(), error);
                        mProgressDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Reloads the survey in full mode, replaces mSurveyInformation, and reapplies prepareLayout so
     * the action button follows the new status and action type. It opens no loading dialog of its
     * own but dismisses the one opened in saveQuestionnaireResults, so it relies on that call
     * having run first.
     */
    private void refreshSurveyInfo() {
        OneInboxData.V2GetSurveyDetailedInformation(getActivity(),
                                                    DEFAULT_TYPE,
                mSurveyInformation.id,
                FULL_MODE,
                new Listener<SurveyDetailedInfo>()
                {
                    @Override
                    public void onResponse(SurveyDetailedInfo response) {
                        if (OneInboxSurveyFragment.this.getActivity() == null)
                            return;

                        if (response == null) {
                            mProgressDialog.dismiss();
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());

                            return;
                        }

                        mSurveyInformation = response;

                        prepareLayout(response.getStatus(), response.getActionType());
                        mProgressDialog.dismiss();
                    }
                },
                new ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (OneInboxSurveyFragment.this.getActivity() == null)
                            return;

                        mProgressDialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                }
        );
    }

    /**
     * Drives the questionnaire dialog: it handles the Next and Cancel buttons and the answer
     * adapter's callbacks about checked rows. It shares the outer counter, adapter and dialog
     * views.
     */
    private class DialogListenerHandler implements View.OnClickListener,
                                                   OneInboxSurveyAnswerAdapter.OneInboxSurveyAnswerInterface
    {
        /**
         * Whether an answer was checked for the current question; Next reads it to block required
         * questions.
         */
        private boolean mAnswerWasSelected;

        public DialogListenerHandler(boolean answerWasSelected) {
            mAnswerWasSelected = answerWasSelected;
        }

        /**
         * Rewinds to question 0 with a new adapter and restores the Next label, which the last
         * question may have changed to the vote label.
         */
        private void resetToFirstQuestion() {
            mQuestionnaireCounter = 0;
            mAnswerWasSelected = false;
            mQuestionTextView.setText(mSurveyInformation.getQuestions()[0].getName().getCurrentLanguageName(getActivity()));
            mAdapter = new OneInboxSurveyAnswerAdapter(getActivity(), mSurveyInformation.getQuestions()[0].getAnswers(), this);
            mAnswerListView.setAdapter(mAdapter);
            ((ButtonLoginWithLoader) mQuestionnaireDialog.findViewById(R.id.next_question_button)).setText(R.string.title_next);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Cancel only hides the dialog. The counter and flag stay as they are until
                // resetToFirstQuestion runs on the next opening.
                case R.id.cancel_questionnaire_button:
                    mQuestionnaireDialog.dismiss();
                    break;

                case R.id.next_question_button:
                    // A required question with no answer checked stays on screen and shows a
                    // warning.
                    if (mSurveyInformation.getQuestions()[mQuestionnaireCounter].required && !mAnswerWasSelected) {
                        Toast.makeText(getActivity(), getString(R.string.survey_answer_required_warning_message), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // This last-question branch and the advance branch below exclude each other.
                    // Example with three questions: Next at index 0 moves to 1, Next at 1 moves to
                    // 2 and relabels the button to vote, and Next at 2 submits. With one question,
                    // the first press submits.
                    if (mQuestionnaireCounter >= mSurveyInformation.getQuestions().length - 1) {
                        // The label and the flag are reset before submitting, so a later opening
                        // starts clean.
                        mQuestionnaireDialog.dismiss();
                        ((ButtonLoginWithLoader) view).setText(R.string.title_next);
                        mAnswerWasSelected = false;


                        //post results to server.
                        saveQuestionnaireResults();

                    }

                    if (mQuestionnaireCounter <= mSurveyInformation.getQuestions().length - 2) {
                        mQuestionnaireCounter++;
                        mAnswerWasSelected = false;

                        mQuestionTextView.setText(mSurveyInformation.getQuestions()[mQuestionnaireCounter].getName().
                                                  getCurrentLanguageName(getActivity())
                        );

                        // Each question gets a new adapter, which uses this handler for its answer
                        // callbacks.
                        mAdapter = new OneInboxSurveyAnswerAdapter(getActivity(), mSurveyInformation.getQuestions()[mQuestionnaireCounter].getAnswers(), this);
                        mAnswerListView.setAdapter(mAdapter);

                        if (mQuestionnaireCounter == mSurveyInformation.getQuestions().length - 1)
                            ((ButtonLoginWithLoader) view).setText(R.string.survey_answer_vote_button);
                    }
                    break;
            }
        }

        @Override
        public void hasUserSelectedAnswer(boolean displayedChecked) {
            // The flag only ever turns on here; unchecking an answer leaves it true. It is cleared
            // when the questionnaire moves to another question or starts again.
            mAnswerWasSelected |= displayedChecked;
        }

        @Override
        public void checkQuestionTypeDisplayed(int position, boolean isChecked) {

            int       i     = 0;
            CheckBox  checkBox;

            // Acts only when a row became checked on a single-answer question. Multiple-answer
            // questions keep all their checks.
            if (!isChecked || mSurveyInformation.getQuestions()[mQuestionnaireCounter].multipleAnswer)
                return;

            // Child views are walked by index, and each child's adapter position is compared with
            // the given position. Only rows present among the list's current children are unchecked.
            for (; i < mAnswerListView.getChildCount(); i++) {
                if (mAnswerListView.getFirstVisiblePosition() + i != position) {
                    checkBox = (CheckBox) mAnswerListView.getChildAt(i).findViewById(R.id.answer_check_box);
                    checkBox.setChecked(false);
                }
            }
        }
    }

    /**
     * These names are compared by toString against the survey's action type string.
     */
    private enum OneInboxSurveyFragmentActionType {
        PREVIEWED,
        FINISHED
    }
}
