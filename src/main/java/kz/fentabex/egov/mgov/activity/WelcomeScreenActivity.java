/*
 * Shows a one-time onboarding overlay: a pager of welcome pages kept in step with a radio group,
 * plus two highlight frames over parts of the screen beneath. The caller passes the screen
 * position of the service area in the coordinates extra, which places the service highlight.
 * Opening the screen marks it as shown in shared preferences, and the close button finishes it.
 */
package kz.fentabex.egov.mgov.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.WelcomeScreenPagerAdapter;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class WelcomeScreenActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private RelativeLayout mRelativeLayoutSearchFocus;
    private RelativeLayout mRelativeLayoutServiceFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_welcome_screen);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        mRelativeLayoutSearchFocus = (RelativeLayout) findViewById(R.id.relativeLayoutSearchFocus);

        mRelativeLayoutServiceFocus = (RelativeLayout) findViewById(R.id.relativeLayoutServiceFocus);

        findViewById(R.id.closeButton).setOnClickListener(this);

        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroupOptions);
        mRadioGroup.setOnCheckedChangeListener(this);

        mViewPager = (ViewPager) findViewById(R.id.myPager);
        mViewPager.setAdapter(new WelcomeScreenPagerAdapter(this));
        mViewPager.setOnPageChangeListener(this);

        // The coordinates extra must hold at least two values, x then y, or this throws. The
        // status bar height is subtracted from y so a screen position lines up inside this window.
        int[] coordinates = getIntent().getIntArrayExtra(ExtrasUtils.EXTRA_COORDINATES);
        mRelativeLayoutServiceFocus.setX(coordinates[0]);
        mRelativeLayoutServiceFocus.setY(coordinates[1] - getStatusBarHeight());

        // Marked as shown as soon as the screen opens, not when it is closed.
        SharedPreferencesUtils.setWelcomeScreenShown(this, true);

        // The pager starts on page 0, so its layout is applied here directly.
        updateLayout(0);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; if the resource is missing
        // the height stays 0 and no offset is applied.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio buttons 1 to 5 select pages 0 to 4; any other id is ignored.
        switch (checkedId) {
            case R.id.radioButtonView1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.radioButtonView2:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.radioButtonView3:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.radioButtonView4:
                mViewPager.setCurrentItem(3);
                break;
            case R.id.radioButtonView5:
                mViewPager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateLayout(position);

        // Checks the radio button at the same child index as the page, so the group's children
        // must be in page order.
        mRadioGroup.check(mRadioGroup.getChildAt(position).getId());
    }

    private void updateLayout(int position) {
        // Page 0 highlights the service area, page 1 the search area, and every later page hides
        // both.
        if (position == 0) {
            mRelativeLayoutSearchFocus.setVisibility(View.INVISIBLE);
            mRelativeLayoutServiceFocus.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            mRelativeLayoutSearchFocus.setVisibility(View.VISIBLE);
            mRelativeLayoutServiceFocus.setVisibility(View.INVISIBLE);
        } else {
            mRelativeLayoutSearchFocus.setVisibility(View.INVISIBLE);
            mRelativeLayoutServiceFocus.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
