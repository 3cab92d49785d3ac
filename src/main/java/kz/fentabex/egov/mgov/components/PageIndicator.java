package kz.fentabex.egov.mgov.components;

import android.support.v4.view.ViewPager;

/**
 * Contract for an indicator bound to a ViewPager, optionally at a start position, that listens for
 * page changes and accepts another listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
