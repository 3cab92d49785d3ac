package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for the next page once when its last row comes into view. It
 * asks again only after onLoadMoreComplete and only if the row count has changed since.
 */
public class ListViewLoadMore extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMoreListener mListener;
    private boolean mLoading;
    private int mAskedAtCount = -1;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public ListViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    public void onLoadMoreComplete() {
        mLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Headers and footers alone are no page: the first page is the caller's own request.
        if (totalItemCount <= getHeaderViewsCount() + getFooterViewsCount()) {
            mAskedAtCount = -1;
            return;
        }
        if (mListener != null && !mLoading && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != mAskedAtCount) {
            mLoading = true;
            mAskedAtCount = totalItemCount;
            mListener.onLoadMore();
        }
    }
}
