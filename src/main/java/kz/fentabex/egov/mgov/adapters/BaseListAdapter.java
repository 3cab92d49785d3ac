/*
 * Generic base adapter that holds a caller-supplied list and leaves row building to subclasses;
 * item ids are positions.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so changes made to it outside also show up here.
     */
    protected List<T> mData;
    protected Context mContext;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> data) {
        mData = data;
    }

    public void appendData(List<T> data) {
        // Requires setData first, because mData stays null until then; clear has the same
        // precondition.
        mData.addAll(data);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public abstract View getView(int i, View view, ViewGroup viewGroup);

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    public void clear() {
        mData.clear();
    }
}
