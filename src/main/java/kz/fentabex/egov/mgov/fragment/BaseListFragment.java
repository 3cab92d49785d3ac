/*
 * Same title logic as BaseFragment for list screens: onStart applies the bundle's title when
 * present and otherwise uses getActionBarTitle.
 */
package kz.fentabex.egov.mgov.fragment;

import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;

import kz.fentabex.egov.mgov.activity.BaseActivity;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

/**
 * Base class for the app's list fragments.
 */
public abstract class BaseListFragment extends ListFragment {
    @Override
    public void onStart() {
        super.onStart();
        // The fallback branch needs an AppCompatActivity host with a support action bar, and with
        // the default null it sets a null title.
        if (hasTitleInBundle()) {
            updateTitle();
        } else {
            // Setup Action Bar title
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(getActionBarTitle());
        }
    }

    public boolean hasTitleInBundle() {
        return getArguments() != null && getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE) != null;
    }

    private void updateTitle() {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(
                getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
    }

    public String getActionBarTitle() {
        return null;
    }
}
