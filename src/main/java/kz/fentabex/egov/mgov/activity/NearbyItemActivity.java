package kz.fentabex.egov.mgov.activity;

import android.os.Bundle;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.NearbyItemFragment;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

/**
 * Shows one place picked on the nearby map; the Place comes in the ExtrasUtils.EXTRA_PLACE extra.
 */
public class NearbyItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_fragment_container);
        if (savedInstanceState == null) {
            NearbyItemFragment fragment = NearbyItemFragment.newInstance();
            fragment.getArguments().putSerializable(ExtrasUtils.EXTRA_PLACE, getIntent().getSerializableExtra(ExtrasUtils.EXTRA_PLACE));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
