/*
 * Pages through three views that were declared as children of the ViewPager itself, adding each
 * page back on demand. The constructor captures the pager's children in order. instantiateItem
 * adds a page only when no view with its screen id is present, then returns the view found by that
 * id, which isViewFromObject matches by identity.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;

public class CertificateInfoViewPAgerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<View> mViews;

    /**
     * Must run while the pager still holds its declared children, in the order screen1 to screen3.
     */
    public CertificateInfoViewPAgerAdapter(Context context, ViewPager viewPager) {
        mContext = context;
        mViews = new ArrayList<>();
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            mViews.add(i, viewPager.getChildAt(i));
        }
    }

    @Override
    public int getCount() {
        // Fixed at three, however many children were captured.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int id = 0;
        switch (position) {
            case 0:
                if (container.findViewById(R.id.screen1) == null) {
                    container.addView(mViews.get(position));
                }
                id = R.id.screen1;
                break;
            case 1:
                if (container.findViewById(R.id.screen2) == null) {
                    container.addView(mViews.get(position));
                }
                id = R.id.screen2;
                break;
            case 2:
                if (container.findViewById(R.id.screen3) == null) {
                    container.addView(mViews.get(position));
                }
                id = R.id.screen3;
                break;
        }
        return container.findViewById(id);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page object must be a ScrollView, or the cast throws.
        container.removeView((ScrollView)object);
    }
}
