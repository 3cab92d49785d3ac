/*
 * Backs a list of top-level survey comments. Each row shows the writer, the date and the text,
 * followed by a table of child comments that is rebuilt on every bind, and an add button that
 * passes this comment's id to the host callback. Row views are inflated once, and their child
 * views are cached in a holder stored as the view tag. A null entry is bound as a freshly built
 * SurveyCommentInfo instead of failing.
 */
package kz.fentabex.egov.mgov.adapters.oneinbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyCommentListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyCommentListBuilder.SurveyCommentInfo;
import kz.fentabex.egov.mgov.utils.DateUtils;

public class OneInboxSurveyParentCommentAdapter extends BaseAdapter {

    private Context mContext;
    private SurveyCommentInfo[] mCommentsList;
    private CommentAdderClickListenerInterface mCallback;

    public OneInboxSurveyParentCommentAdapter(Context context, SurveyCommentInfo[] commentList, CommentAdderClickListenerInterface callback) {
        mContext = context;
        mCommentsList = commentList;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list shows nothing instead of throwing.
        return mCommentsList == null ? 0 : mCommentsList.length;
    }

    @Override
    public SurveyCommentInfo getItem(int position) {
        // There is no bounds check here, because the list only asks for positions below getCount.
        return mCommentsList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyCommentInfo commentInfo = getItem(position);
        SurveyCommentInfoHolder viewHolder;

        // The row is inflated and looked up only when no recycled view is offered. Later binds
        // read the cached holder back from the tag.
        if (convertView == null) {
            viewHolder = new SurveyCommentInfoHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The parent is passed so the XML layout params resolve, while attachToRoot is false
            // because the ListView attaches the row itself.
            convertView = inflater.inflate(R.layout.row_one_inbox_survey_parent_comment_item, parent, false);
            viewHolder.mCommentWriterTextView = (TextView) convertView.findViewById(R.id.comment_writer_text_view);
            viewHolder.mDateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
            viewHolder.mCommentContentTextView = (TextView) convertView.findViewById(R.id.comment_content_text_view);
            viewHolder.mChildCommentTableLayout = (TableLayout) convertView.findViewById(R.id.child_comment_table_layout);
            viewHolder.mAddChildCommentButton = (Button) convertView.findViewById(R.id.add_child_comment_button);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SurveyCommentInfoHolder) convertView.getTag();
        }

        // A null entry is replaced with a new SurveyCommentInfo so that the binding below still
        // runs. What it displays depends on that class's field defaults.
        if (commentInfo == null) {
            commentInfo = new SurveyCommentListBuilder().new SurveyCommentInfo();
        }

        viewHolder.mCommentWriterTextView.setText(commentInfo.getFullName());
        viewHolder.mDateTextView.setText(DateUtils.getFormattedDate(commentInfo.createdDate, "dd-MM-yyyy"));
        viewHolder.mCommentContentTextView.setText(commentInfo.getContent());

        // A recycled row still holds the child rows of whatever comment it showed last, so they
        // are cleared before the current children are added.
        if (viewHolder.mChildCommentTableLayout.getChildCount() != 0) {
            viewHolder.mChildCommentTableLayout.removeAllViews();
        }

        for (int i = 0; i < commentInfo.getComments().length; i++) {
            // The row is inflated with a null parent, so inflate does not apply the root layout
            // params from the XML.
            TableRow tableRow = (TableRow) LayoutInflater.from(mContext).inflate(R.layout.row_one_inbox_survey_child_comment_item, null);

            TextView commentWriterTextView = (TextView) tableRow.findViewById(R.id.comment_writer_text_view);
            TextView dateTextView = (TextView) tableRow.findViewById(R.id.date_text_view);
            TextView commentContentTextView = (TextView) tableRow.findViewById(R.id.comment_content_text_view);

            commentWriterTextView.setText(commentInfo.getComments()[i].getFullName());
            dateTextView.setText(DateUtils.getFormattedDate(commentInfo.getComments()[i].createdDate, "dd-MM-yyyy"));
            commentContentTextView.setText(commentInfo.getComments()[i].getContent());

            viewHolder.mChildCommentTableLayout.addView(tableRow);
        }

        // The id is copied into a final local for the listener. The listener is replaced on every
        // bind, so a recycled button reports the current row's id and not an older one.
        final long parentId = commentInfo.id;
        viewHolder.mAddChildCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.displayMessageBoxToAddComment(parentId);
            }
        });

        return convertView;
    }

    private class SurveyCommentInfoHolder {
        public TextView mCommentWriterTextView;
        public TextView mDateTextView;
        public TextView mCommentContentTextView;
        public TableLayout mChildCommentTableLayout;
        public Button mAddChildCommentButton;
    }

    /**
     * Implemented by the host to open a box for adding a reply under the given parent comment id.
     */
    public interface CommentAdderClickListenerInterface {
        public void displayMessageBoxToAddComment(long parentId);
    }

}
