/*
 * Lets the user pick a tax authority by drilling down a tree of dictionary entries in a dialog
 * opened from a picker field. Showing the dialog loads the top level, and tapping an entry records
 * its text and id and loads its children. The first empty child list marks that entry as the
 * choice: the picker is filled, the dialog closes and the state listener is notified. Requests go
 * through DictionaryData with the service prefix from XML or setServicePrefix, and the latest
 * request is kept so cancelling the dialog can cancel it. The dialog and picker are created in
 * onFinishInflate, so the view must be inflated before its setters that touch the picker are used.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.DictionaryData;
import kz.fentabex.egov.mgov.logic.MgovRequest;
import kz.fentabex.egov.mgov.model.TaxStructure;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class TaxEntityView extends LinearLayout {
    /**
     * Holds the entry tapped most recently; it becomes the selection only when its child list
     * comes back empty.
     */
    private int mLastItemIndex;
    private String mLastItemText;
    private String mServicePrefix;
    private MgovRequest<?> dataRequest;
    private Response.ErrorListener mErrorListener;

    private CustomDialog mDialog;
    private MGOVPicker mPicker;

    /**
     * Stays -1 until a leaf entry is chosen; getSelectedId returns it unchanged.
     */
    private int mSelectedItemId = -1;
    private StateChangeListener mStateChangeListener;
    /**
     * Ignores the request and parent ids and acts only on the list: a non-empty list replaces the
     * dialog rows, and an empty one means the last tapped entry has no children.
     */
    private TaxStructureResposeListener mResponseListener = new TaxStructureResposeListener() {
        @Override
        public void onComplete(int requestId, int parentId, List<TaxStructure> items) {
            mPicker.setEnabled(true);
            mDialog.toggleDataLoading(false);
            if (items.size() != 0) {
                mDialog.setItems(new ArrayList<>(items), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                        TaxStructure structure = (TaxStructure) parent.getItemAtPosition(position);
                        mLastItemText = structure.toString();
                        // The same id is used to fetch children and to become the selection, so
                        // tapping a leaf costs one round trip that returns nothing.
                        mLastItemIndex = structure.getId();
                        mDialog.toggleDataLoading(true);
                        // Level 1 asks for the sub-entries of the tapped id, whereas level 0 is
                        // used for the root load.
                        loadData(structure.getId(), 1);
                    }
                });
            } else {
                mPicker.setText(mLastItemText);
                mDialog.dismiss();
                mSelectedItemId = mLastItemIndex;
                if (mStateChangeListener != null) mStateChangeListener.onStateChange();
            }
        }
    };

    /**
     * Interface describes tax structure response listener
     */
    private interface TaxStructureResposeListener {
        void onComplete(int requestId, int parentId, List<TaxStructure> items);
    }

    /**
     * Tax structure response holder
     */
    public static class TaxStructureResponse {
        private int mIndex;
        private int mParentId;
        private List<TaxStructure> mResponse;

        /**
         * Bundles a result list with the index and parent id it was requested for; this view's
         * listener receives all three but uses only the list.
         */
        public TaxStructureResponse(int index, int parentId, List<TaxStructure> mResponse) {
            this.mIndex = index;
            this.mParentId = parentId;
            this.mResponse = mResponse;
        }

        public int getIndex() {
            return mIndex;
        }

        public void setIndex(int index) {
            this.mIndex = index;
        }

        public int getParent() {
            return mParentId;
        }

        public void setParent(int parent) {
            this.mParentId = parent;
        }

        public List<TaxStructure> getResponse() {
            return mResponse;
        }

        public void setResponse(List<TaxStructure> response) {
            this.mResponse = response;
        }
    }

    public TaxEntityView(Context context) {
        this(context, null);
    }

    /**
     * Reads the first attribute of the TaxEntityView styleable as the service prefix. It may stay
     * null; then setServicePrefix must supply one before the dialog is shown, because no request
     * is sent without it.
     */
    public TaxEntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        TypedArray customAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TaxEntityView, 0, 0);
        try {
            mServicePrefix = customAttributes.getString(0);
        } catch (Exception e) {
            // attribute could not be read; prefix stays unset
        } finally {
            // Recycled in finally so the TypedArray is returned even when reading fails.
            customAttributes.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDialog = new CustomDialog(getContext(), 2);
        mDialog.setCancelable(true);
        // Each showing starts from an empty, loading dialog and reloads the root level, so
        // reopening restarts the drill-down from the top.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDialog.clearContentView();
                mDialog.toggleDataLoading(true);
                if (mServicePrefix != null)
                    loadData(0, 0);
            }
        });
        // Cancelling hides the loader and cancels the last request, so Volley does not deliver its
        // response to the closed dialog.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialog.toggleDataLoading(false);
                if (dataRequest != null)
                    dataRequest.cancel();
            }
        });
        // Inflated without attaching, so the picker is added exactly once by addView below.
        mPicker = (MGOVPicker) LayoutInflater.from(getContext()).inflate(R.layout.view_mgov_picker,
                this,
                false);
        mPicker.setHint(R.string.choose_tax_authority);
        mPicker.bindDialog(mDialog);
        addView(mPicker);
    }

    /**
     * Only the picker is toggled; super.setEnabled is not called, so this layout's own enabled
     * state does not change.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mPicker.setEnabled(enabled);
    }

    public void setServicePrefix(String mServicePrefix) {
        this.mServicePrefix = mServicePrefix;
    }

    public void setOnStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public int getSelectedId() {
        return mSelectedItemId;
    }

    /**
     * Load tax structure data
     *
     * @param index scanning structure id
     * @param type  sub-structure level
     */
    private void loadData(int index, int type) {
        // A listener from setOnResponseErrorListener replaces the default entirely. The default
        // clears the picker text, hides the loader, dismisses the dialog and passes the error to
        // GlobalUtils.
        Response.ErrorListener listener = mErrorListener == null ? new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                if (mDialog != null) {
                    mPicker.setText("");
                    mDialog.toggleDataLoading(false);
                    mDialog.dismiss();
                }
                GlobalUtils.handleHttpError(getContext(), er);
            }
        } : mErrorListener;

        // Keeps the request so onCancel can cancel it; each call overwrites the previous
        // reference.
        dataRequest = DictionaryData.getTaxAuthorityList(getContext(),
                mServicePrefix,
                index, type,
                new Response.Listener<TaxStructureResponse>() {
            @Override
            public void onResponse(TaxStructureResponse response) {
                mResponseListener.onComplete(response.getIndex(),
                        response.getParent(),
                        response.getResponse());
            }
        },
                listener);
    }

    public void setOnResponseErrorListener(Response.ErrorListener onResponseErrorListener) {
        mErrorListener = onResponseErrorListener;
    }
}
