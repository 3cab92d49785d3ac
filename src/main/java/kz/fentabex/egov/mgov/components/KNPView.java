package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.content.DialogInterface;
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
import kz.fentabex.egov.mgov.model.Knp;

/**
 * Picker for a KNP code, chosen by drilling through the KNP hierarchy in a dialog, like
 * TaxEntityView. The id stays -1 until an item with no children is reached.
 */
public class KNPView extends LinearLayout {
    private String mServicePrefix;
    private MgovRequest<?> dataRequest;
    private Response.ErrorListener mErrorListener;
    private StateChangeListener mStateChangeListener;
    private CustomDialog mDialog;
    private MGOVPicker mPicker;
    private Knp mLastItem;
    private int mSelectedItemId = -1;

    /**
     * One level of the hierarchy, as DictionaryData.getKnpList returns it.
     */
    public static class KnpResponse {
        private List<Knp> mResponse;

        public KnpResponse(int index, int parentId, List<Knp> response) {
            mResponse = response;
        }

        public List<Knp> getResponse() {
            return mResponse;
        }
    }

    public KNPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDialog = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE);
        mDialog.setCancelable(true);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each opening starts again from the root.
                mLastItem = null;
                mDialog.clearContentView();
                mDialog.toggleDataLoading(true);
                if (mServicePrefix != null)
                    loadData(0, 0);
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialog.toggleDataLoading(false);
                if (dataRequest != null)
                    dataRequest.cancel();
            }
        });
        mPicker = (MGOVPicker) LayoutInflater.from(getContext()).inflate(R.layout.view_mgov_picker, this, false);
        mPicker.setHint(R.string.choose_knp);
        mPicker.bindDialog(mDialog);
        addView(mPicker);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPicker.setEnabled(enabled);
    }

    public void setServicePrefix(String servicePrefix) {
        mServicePrefix = servicePrefix;
    }

    public void setOnStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public void setOnResponseErrorListener(Response.ErrorListener listener) {
        mErrorListener = listener;
    }

    public int getSelectedId() {
        return mSelectedItemId;
    }

    /**
     * A non-empty level is offered in the dialog; an empty one makes the last tapped item the
     * selection.
     */
    private void loadData(int parentId, final int depth) {
        dataRequest = DictionaryData.getKnpList(getContext(), mServicePrefix, parentId, depth,
                new Response.Listener<KnpResponse>() {
                    @Override
                    public void onResponse(KnpResponse response) {
                        mDialog.toggleDataLoading(false);
                        if (!response.getResponse().isEmpty()) {
                            mDialog.setItems(new ArrayList<Object>(response.getResponse()), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mLastItem = (Knp) parent.getItemAtPosition(position);
                                    mDialog.toggleDataLoading(true);
                                    loadData(mLastItem.id, depth + 1);
                                }
                            });
                        } else {
                            mDialog.dismiss();
                            if (mLastItem != null) {
                                mPicker.setText(mLastItem.toString());
                                mSelectedItemId = mLastItem.id;
                                if (mStateChangeListener != null) mStateChangeListener.onStateChange();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.toggleDataLoading(false);
                        mDialog.dismiss();
                        if (mErrorListener != null) mErrorListener.onErrorResponse(error);
                    }
                });
    }
}
