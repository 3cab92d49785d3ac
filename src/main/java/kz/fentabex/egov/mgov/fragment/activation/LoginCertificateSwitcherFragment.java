/*
 * Keeps the tab views and the pager in step. Every page change, by swipe or by code, calls
 * selectTab, and a tab click moves the pager to that tab's index. blockSlide turns off swiping and
 * tabs together. A certificate picked in the file chooser comes back through onActivityResult, is
 * stored in preferences and is then handed to the EDS page.
 */
package kz.fentabex.egov.mgov.fragment.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.activation.LoginCertificateAdapter;
import kz.fentabex.egov.mgov.components.NoSwipeViewPager;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Pager of the three sign-in pages (0 login, 1 EDS, 2 OTP) with a tab for each. The "goToEds"
 * argument opens the EDS page first.
 */
public class LoginCertificateSwitcherFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Adapter index of the EDS page, used by the goToEds jump and by the certificate result.
     */
    private static final int EDS_PAGE = 1;
    /**
     * The order must match the adapter's pages, since a tab's index is the page it opens.
     */
    private static final int[] TAB_IDS = {R.id.tab_login, R.id.tab_eds, R.id.tab_otp};

    private NoSwipeViewPager mViewPager;
    private LoginCertificateAdapter mAdapter;
    /**
     * Filled in onCreateView, one view per entry of TAB_IDS at the same index.
     */
    private View[] mTabs = new View[TAB_IDS.length];

    public static LoginCertificateSwitcherFragment newInstance() {
        return new LoginCertificateSwitcherFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_certificate_switcher, container, false);

        mViewPager = (NoSwipeViewPager) rootView.findViewById(R.id.login_pager);
        mAdapter = new LoginCertificateAdapter(getChildFragmentManager(), getActivity());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        for (int i = 0; i < TAB_IDS.length; i++) {
            mTabs[i] = rootView.findViewById(TAB_IDS[i]);
            mTabs[i].setOnClickListener(this);
        }

        if (getArguments() != null && getArguments().getBoolean("goToEds")) {
            // false makes the jump without the slide animation.
            mViewPager.setCurrentItem(EDS_PAGE, false);
        }
        // Marking the tab here covers the starting page, such as page 0 without goToEds, where no
        // page change is reported.
        selectTab(mViewPager.getCurrentItem());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                // A click whose id matches no tab leaves the pager where it is.
                mViewPager.setCurrentItem(i);
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
        }
    }

    /**
     * Stops paging, by swipe or by tab, while a page is loading.
     */
    public void blockSlide(boolean block) {
        mViewPager.setPagingEnabled(!block);
        // Disabled tabs get no clicks, so onClick cannot move the pager while it is blocked.
        for (View tab : mTabs) {
            tab.setEnabled(!block);
        }
    }

    /**
     * The EDS page starts the file chooser from here, so the chosen file comes back here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDSFragment.GET_CERTIFICATE && resultCode == Activity.RESULT_OK) {
            // "FilePath" is the extra under which the chooser returns the picked path.
            String certificatePath = data.getStringExtra("FilePath");
            // Stored before the page gets it, so the path survives this screen.
            SharedPreferencesUtils.setCertificatePath(getActivity(), certificatePath);
            ((EDSFragment) mAdapter.getItem(EDS_PAGE)).setFile(certificatePath);
        } else {
            // Any other request, or a cancelled pick, goes to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
