/*
 * Filters a list by a typed query and shows each match with the query underlined and bold. search
 * rebuilds the filtered copy from the full list by a case-insensitive substring match on toString,
 * then refreshes the view. getView inflates the given layout, whose root must be a TextView
 * because it is cast directly, and renders the highlighted HTML.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchArrayAdapter <T> extends BaseAdapter {
    private Context     mContext;
    private List<T>     mFilteredList = new ArrayList<T>();
    /**
     * Holds the caller's list reference, so later changes to that list affect the next search.
     */
    private List<T>     mFullList;
    private String      mSearchText;
    private int         layout;

    class ViewHolder {

    }

    public SearchArrayAdapter(Context context, int resource, List<T> list) {
        mFilteredList.addAll(list);
        mFullList = list;
        mContext = context;
        layout = resource;
        mSearchText = "";
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public T getItem(int i) {
        return mFilteredList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * For the query "ast" and the item "Pasta", the text becomes P<u><b>ast</b></u>a, keeping the
     * item's own casing.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //init object
        T obj = getItem(i);
        TextView tv;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(layout, viewGroup, false);
        }

        // Text view
        tv = (TextView)view;

        // highlight the search text, matched literally and case-insensitively
        tv.setText(Html.fromHtml(obj.toString().replaceAll("(?i)(" + Pattern.quote(mSearchText) + ")", "<u><b>$1</b></u>")));

        return view;
    }

    public void search(Editable s) {
        mSearchText = s.toString();
        mFilteredList.clear();

        // Each call starts again from the full list, so shortening the query widens the results.
        for (T obj : mFullList) {
            if (obj.toString().toLowerCase().contains(s.toString().toLowerCase())) {
                mFilteredList.add(obj);
            }
        }
        notifyDataSetChanged();
    }
}
