/*
 * Shows the comment thread of one survey and lets the user post top-level comments or replies to
 * it. The survey comes in through the fragment arguments, and its comments are fetched from the
 * server into a list. The view switcher shows its first child while a request runs and its second
 * child, the list, once a response or an error arrives. One dialog serves every new comment: the
 * floating button opens it with parent 0, and the adapter opens it with a comment's id through the
 * listener interface. A successful post reloads the whole list instead of inserting the new item.
 */
package kz.fentabex.egov.mgov.fragment.oneinbox;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.oneinbox.OneInboxSurveyParentCommentAdapter;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.components.FloatingActionButton;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType;
import kz.fentabex.egov.mgov.fragment.oneinbox.OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.oneinbox.OneInboxData;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyCommentListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyCommentListBuilder.SurveyCommentInfo;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder.SurveyDetailedInfo;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class OneInboxSurveyCommentSectionFragment extends BaseFragment implements OneInboxSurveyParentCommentAdapter.CommentAdderClickListenerInterface {

    /**
     * Comment type sent with every comment posted from the dialog.
     */
    private static final String COMMENT_CREATION_STATUS = "CREATION";

    /**
     * Bundle key for the serialized survey, prefixed with the package name.
     */
    private static final String EXTRA_ONE_INBOX_SURVEY_DATA = MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_SURVEY_DATA";

    private ViewSwitcher mViewSwitcher;

    private ListView mListView;

    private OneInboxSurveyParentCommentAdapter mAdapter;

    private CommentAdderListenerHandler mDialogHandler;
    private TextView mCommentDialogTextView;
    private Dialog mCommentAdderDialog;

    /**
     * Read from the arguments in onCreateView; its id is used both to load comments and to post
     * them.
     */
    private SurveyDetailedInfo mSurveyInfo;

    /**
     * The fragment should be created here, because onCreateView reads the survey from the
     * arguments without checking for null.
     */
    public static OneInboxSurveyCommentSectionFragment newInstance(SurveyDetailedInfo surveyInfo) {
        OneInboxSurveyCommentSectionFragment fragment = new OneInboxSurveyCommentSectionFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ONE_INBOX_SURVEY_DATA, surveyInfo);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_one_inbox_survey_comments, container, false);

        mSurveyInfo = (SurveyDetailedInfo)getArguments().getSerializable(EXTRA_ONE_INBOX_SURVEY_DATA);

        mViewSwitcher = (ViewSwitcher)root.findViewById(R.id.view_switcher);

        TextView emptyView = (TextView)root.findViewById(R.id.textViewError);

        mListView = (ListView)root.findViewById(R.id.comment_list_view);
        mListView.setEmptyView(emptyView);

        int addCommentVisibility = View.VISIBLE;
        // Hides the add button for archived surveys by matching the enum's string form exactly.
        // Replies opened from the adapter are not gated by this check.
        if (mSurveyInfo.getStatus().equals(OneInboxSurveyListFragmentStatusType.ARCHIVED.toString())) {
            addCommentVisibility = View.GONE;
        }

        mDialogHandler = new CommentAdderListenerHandler();

        // The dialog is built once per view and reused for every comment, so its text view keeps
        // the text typed until a comment is sent.
        mCommentAdderDialog = createCustomMessageDialog(R.layout.message_pop_up_one_inbox_survey_comment_adder);
        mCommentDialogTextView = (TextView)mCommentAdderDialog.findViewById(R.id.comment_text_view);
        ButtonLoginWithLoader acceptCommentButton =  (ButtonLoginWithLoader)mCommentAdderDialog.findViewById(R.id.accept_comment_button);
        acceptCommentButton.setOnClickListener(mDialogHandler);
        ((ButtonLoginWithLoader)mCommentAdderDialog.findViewById(R.id.cancel_comment_button)).setOnClickListener(mDialogHandler);

        // отображение кнопки
        FloatingActionButton mAddSurveyButton = (FloatingActionButton)root.findViewById(R.id.add_comment_button);
        mAddSurveyButton.setVisibility(addCommentVisibility);
        mAddSurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A parent id of 0 marks a top-level comment, while replies carry the id of the
                // comment being answered.
                mDialogHandler.setParentId(0);
                mCommentAdderDialog.show();
            }
        });

        // The first child stays visible until a callback in getCommentList switches to the list.
        mViewSwitcher.setDisplayedChild(0);

        getCommentList(mSurveyInfo.id);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the dialog so it does not outlive the view it was built for.
        mCommentAdderDialog.dismiss();

        RequestManager httpClient = RequestManager.getInstance(getActivity());

        // Cancels queued requests tagged "oneinbox", so fewer callbacks arrive after the views are
        // gone.
        httpClient.getRequestQueue().cancelAll("oneinbox");
    }

    @Override
    public void displayMessageBoxToAddComment(long parentId) {
        mDialogHandler.setParentId(parentId);
        mCommentAdderDialog.show();
    }

    /**
     * Each successful load builds a new adapter from the response, so a reload after posting
     * rebuilds the list from scratch.
     */
    private void getCommentList(long surveyId) {
        OneInboxData.V2GetSurveySectionCommentsAvailable(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, surveyId, new Response.Listener<SurveyCommentListBuilder>() {
            @Override
            public void onResponse(SurveyCommentListBuilder response) {
                // The response can arrive after the fragment has detached, and then there is no
                // activity to update.
                if (getActivity() == null) {
                    return;
                }
                
                mViewSwitcher.setDisplayedChild(1);

                // A null response keeps any earlier adapter, or shows the empty view, but still
                // switches to the list.
                if (response != null) {
                    mAdapter = new OneInboxSurveyParentCommentAdapter(getActivity(), response.getComments(), OneInboxSurveyCommentSectionFragment.this);
                    mListView.setAdapter(mAdapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                
                GlobalUtils.handleHttpError(getActivity(), error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    /**
     * A successful post calls getCommentList, which switches back to the list. A null response
     * shows a server error and switches back directly.
     */
    private void addCommentToServer(long parentId, String commentContent, String commentType) {
        OneInboxData.V2AddSurveySectionCommentsAvailable(getActivity(), OneInboxSurveyListFragmentLanguageType.DEFAULT_TYPE, mSurveyInfo.id, parentId, commentContent, commentType, new Response.Listener<SurveyCommentInfo>() {
            @Override
            public void onResponse(SurveyCommentInfo response) {
                if (getActivity() == null) {
                    return;
                }
                
                if (response == null) {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    mViewSwitcher.setDisplayedChild(1);
                    return;
                }

                getCommentList(mSurveyInfo.id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                
                GlobalUtils.handleHttpError(getActivity(), error);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

    /**
     * Builds a dialog without a title bar around the given layout.
     */
    private Dialog createCustomMessageDialog(int layoutFileId) {
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set specific layout
        dialog.setContentView(layoutFileId);

        return dialog;
    }

    /**
     * A single listener handles both dialog buttons by view id. It keeps the parent id from
     * whichever opener showed the dialog last.
     */
    private class CommentAdderListenerHandler implements View.OnClickListener {

        private long mParentId;

        public void setParentId(long parentId) {
            mParentId = parentId;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.accept_comment_button:

                    mCommentAdderDialog.dismiss();
                    // Shows the first child while the post is in flight; the post and reload
                    // callbacks switch back.
                    mViewSwitcher.setDisplayedChild(0);

                    addCommentToServer(mParentId, mCommentDialogTextView.getText().toString(), COMMENT_CREATION_STATUS);
                    // The text is cleared only after sending, so cancel keeps the draft for the
                    // next time the dialog opens.
                    mCommentDialogTextView.setText("");

                    break;
                case R.id.cancel_comment_button:
                    mCommentAdderDialog.dismiss();
                    break;
            }
        }
    }
}
