/*
 * Shows the fixed browser layout and takes no arguments or state of its own; newInstance only
 * calls the empty constructor.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fentabex.egov.mgov.R;

public class BrowserFragment extends BaseFragment {

    public BrowserFragment() {
    }

    public static BrowserFragment newInstance() {
        BrowserFragment fragment = new BrowserFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }
}
