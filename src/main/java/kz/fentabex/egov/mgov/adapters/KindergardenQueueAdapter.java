/*
 * Shows a list of preschool queue entries, each row with a region header and up to three detail
 * fields, and lets the user delete an entry after confirming. getView binds rows through a cached
 * holder and switches a ViewSwitcher to its second child when any detail field has text. Tapping a
 * row's close button opens one shared confirmation dialog and remembers the tapped view.
 * Confirming reads the row position from that view's tag and sends the delete request; on success
 * the entry is removed from the array and the list refreshes. The dialog, the saved view and the
 * progress dialog are single fields shared by all rows, so only one deletion is tracked at a time.
 */
package kz.fentabex.egov.mgov.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.model.PreschoolInfo;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServerInfoUtils;

import org.apache.commons.lang3.ArrayUtils;

public class KindergardenQueueAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Data and label view ids are paired by index: entry i here and entry i of the label array
     * belong to the same field, and getView relies on both arrays having the same length.
     */
    private static final int KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS[] =
            new int[] {R.id.age_group_textview, R.id.position_textview, R.id.number_ddo_textview};
    private static final int KINDERGARDEN_QUEUE_LABEL_IDS[] =
            new int[] {R.id.age_group_label_textview, R.id.position_label_textview, R.id.number_ddo_label_textview};

    private Context mContext;
    private PreschoolInfo[] mPreschoolQueueList;
    private Dialog mDialogMessage;
    private ProgressDialog mWaitingProgressBar;
    private View mViewSaved;

    public KindergardenQueueAdapter(Context context, PreschoolInfo[] data) {
        super();
        mPreschoolQueueList = data;
        mContext = context;
        // The confirmation dialog is built once per adapter and reused for every row's delete.
        createCustomConfirmationMessage(context);
    }

    @SuppressWarnings("ConstantConditions")
    private void createCustomConfirmationMessage(Context context) {
        mDialogMessage = new Dialog(context);
        mDialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogMessage.setContentView(R.layout.message_pop_up_personal_dossier_delete_confirmation);
        mDialogMessage.findViewById(R.id.delete_region_confirmation_button).setOnClickListener(this);
        mDialogMessage.findViewById(R.id.cancel_delete_operation_button).setOnClickListener(this);
        TextView textView = (TextView) mDialogMessage.findViewById(R.id.tvDialogMessage);
        textView.setText(R.string.kindergarden_queue_delete_confirmation_question);
    }

    @Override
    public int getCount() {
        // A null array is treated as an empty list.
        return mPreschoolQueueList == null ? 0 : mPreschoolQueueList.length;
    }

    @Override
    public PreschoolInfo getItem(int i) {
        return mPreschoolQueueList[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        KindergardenQueueViewHolder viewHolder;
        // A null entry still gets a row: its header is blank and the switcher stays on its first
        // child.
        PreschoolInfo mQueueList = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_kindergarden_queue, parent, false);
            viewHolder = new KindergardenQueueViewHolder(KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS.length);
            for(int i = 0; i < KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS.length; i++) {
                viewHolder.mKindergardenQueueLabels[i] = (TextView) convertView.findViewById(KINDERGARDEN_QUEUE_LABEL_IDS[i]);
                viewHolder.mKindergardenQueueDataTextViews[i] = (TextView) convertView.findViewById(KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS[i]);
            }
            viewHolder.mKindergardenQueueHeader = (TextView) convertView.findViewById(R.id.region_textview);
            viewHolder.mCloseItemButton = (ImageView) convertView.findViewById(R.id.close_button);
            viewHolder.mViewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.viewSwitcher);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (KindergardenQueueViewHolder) convertView.getTag();
        }

        viewHolder.mKindergardenQueueHeader.setText(mQueueList == null ? "" : mQueueList.regionName.getCurrentLanguageName(mContext));
        // The position is stored on the close button so the delete flow can find its entry; it is
        // set on every bind because a recycled view still carries the tag of its earlier row.
        viewHolder.mCloseItemButton.setTag(position);
        viewHolder.mCloseItemButton.setOnClickListener(this);
        // Reset to the first child so a recycled view does not keep showing the details of a
        // previous row.
        viewHolder.mViewSwitcher.setDisplayedChild(0);

        if (mQueueList != null) {
            boolean isInformationVisible = false;
            for(int i = 0; i < KINDERGARDEN_QUEUE_DATA_TEXTVIEW_IDS.length; i++) {
                // Dispatching on the view's id rather than the loop index fills each field from
                // the matching PreschoolInfo member, whatever order the id arrays use.
                switch (viewHolder.mKindergardenQueueDataTextViews[i].getId()) {
                    case R.id.age_group_textview:
                        isInformationVisible |= hideNullValues(
                                mQueueList.ageGroup,
                                viewHolder.mKindergardenQueueLabels[i],
                                viewHolder.mKindergardenQueueDataTextViews[i]);
                        break;
                    // queuePosition is an int, so its text is never empty and this field is always
                    // shown; for example 0 becomes "0".
                    case R.id.position_textview:
                        isInformationVisible |= hideNullValues(
                                Integer.toString(mQueueList.queuePosition),
                                viewHolder.mKindergardenQueueLabels[i],
                                viewHolder.mKindergardenQueueDataTextViews[i]);
                        break;
                    case R.id.number_ddo_textview:
                        isInformationVisible |= hideNullValues(
                                mQueueList.preschoolName.getCurrentLanguageName(mContext),
                                viewHolder.mKindergardenQueueLabels[i],
                                viewHolder.mKindergardenQueueDataTextViews[i]);
                        break;
                }
            }

            if (isInformationVisible) {
                viewHolder.mViewSwitcher.setDisplayedChild(1);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_region_confirmation_button:
                mDialogMessage.dismiss();
                deletePreschoolQueue(mViewSaved);
                break;
            case R.id.cancel_delete_operation_button:
                mDialogMessage.dismiss();
                break;
            case R.id.close_button:
                mDialogMessage.show();
                // The clicked close button is saved so the confirm branch can later read its
                // position tag.
                mViewSaved = view;
                break;
        }
    }

    private void deletePreschoolQueue(View clickedView) {
        // The tag was set in getView, so this is the position bound when the dialog was opened.
        final int position = (Integer) ((ImageView) clickedView).getTag();
        // The progress dialog stays up until one of the two listeners dismisses it.
        mWaitingProgressBar = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_popup));
        AccountData.deletePreschoolFromList(mContext, Integer.toString(getItem(position).id), new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo responseInfo) {
                if(responseInfo == null){
                    GlobalUtils.showErrorDialog(mContext.getString(R.string.dialog_technical_error), mContext);
                }else{
                    // Only code 100 removes the entry; any other code is passed to ServerInfoUtils
                    // for display.
                    if(responseInfo.code != 100){
                        ServerInfoUtils.displayErrorMessages(mContext,responseInfo);
                    }else{
                        // ArrayUtils.remove returns a new, shorter array, so the field is
                        // reassigned; later entries shift down by one, e.g. removing index 1 of 3
                        // moves the old index 2 to 1.
                        mPreschoolQueueList = ArrayUtils.remove(mPreschoolQueueList, position);
                        KindergardenQueueAdapter.this.notifyDataSetChanged();
                    }
                }
                mWaitingProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mWaitingProgressBar.dismiss();
                GlobalUtils.handleHttpError(mContext,volleyError);
            }
        });
    }

    /**
     * Shows the label and value when content is non-empty and hides both otherwise. The return
     * value tells getView whether this field counts toward showing the details. A hidden value
     * keeps whatever text it had before.
     */
    private boolean hideNullValues(String content, TextView labelTextView, TextView dataTextView) {
        boolean isVisible = false;
        int visibility = View.GONE;

        if (content == null || content.isEmpty()) {
        } else if (!content.isEmpty()) {
            dataTextView.setText(content);
            isVisible = true;
            visibility = View.VISIBLE;
        }
        labelTextView.setVisibility(visibility);
        dataTextView.setVisibility(visibility);
        return isVisible;
    }

    /**
     * Holds one row's views; the two arrays are indexed like the id arrays above and sized by the
     * constructor.
     */
    private class KindergardenQueueViewHolder {
        public TextView mKindergardenQueueHeader;
        public TextView[] mKindergardenQueueLabels;
        public TextView[] mKindergardenQueueDataTextViews;
        public ImageView mCloseItemButton;
        public ViewSwitcher mViewSwitcher;

        public KindergardenQueueViewHolder(int size) {
            mKindergardenQueueLabels = new TextView[size];
            mKindergardenQueueDataTextViews = new TextView[size];
        }
    }
}
