/*
 * A ViewPager whose swipe paging can be switched off and whose page-change animation speed can be
 * scaled. While paging is disabled, both touch handlers return false before reaching the
 * superclass, so the pager neither consumes nor intercepts gestures. setCurrentItem is not
 * overridden, so code can still change pages. At construction, reflection swaps ViewPager's
 * private scroller for a ScrollerCustomDuration that uses ViewPager's own interpolator, and
 * setScrollDurationFactor forwards to it.
 */
package kz.fentabex.egov.mgov.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

@SuppressLint("ClickableViewAccessibility")
public class NoSwipeViewPager extends ViewPager {

    private boolean isPagingEnabled = true;
    private ScrollerCustomDuration mScroller = null;

    public NoSwipeViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }

    /**
     * Reads ViewPager's private static sInterpolator and installs the new scroller into the
     * private mScroller field. If any reflective step throws, the exception is swallowed, the
     * stock scroller stays in place and the local mScroller stays null.
     */
    public void postInitViewPager() {
        try {
            final Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            final Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator)interpolator.get(null));
            scroller.set(NoSwipeViewPager.this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Works only after postInitViewPager has succeeded, because mScroller is null otherwise.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }
}
