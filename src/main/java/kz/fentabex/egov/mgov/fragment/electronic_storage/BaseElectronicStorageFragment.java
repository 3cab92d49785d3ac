/*
 * Base for electronic-storage screens: once the host activity exists, the subclass's getTitle()
 * text becomes the action bar title, so the host must be a BaseActivity.
 */
package kz.fentabex.egov.mgov.fragment.electronic_storage;

import android.os.Bundle;

import kz.fentabex.egov.mgov.activity.BaseActivity;
import kz.fentabex.egov.mgov.fragment.BaseFragment;

public abstract class BaseElectronicStorageFragment extends BaseFragment {
    public abstract String getTitle();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
    }
}
