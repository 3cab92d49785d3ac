/*
 * Hosts NearbyFragment inside the shared base layout. onCreate sets up an action bar with a custom
 * logo view and a back arrow. It copies the marker address, the marker type and the two coordinate
 * arrays from the launching intent into a Bundle, and passes that Bundle to the fragment it adds
 * to fragment_container.
 */
package kz.fentabex.egov.mgov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.NearbyFragment;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

public class NearbyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_layout);

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        Bundle args = new Bundle();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(
                R.drawable.icn_android_back_arrow_1));
        // Inflated without a parent and given MATCH_PARENT in both directions, so it fills the
        // action bar's custom area.
        LinearLayout customTitle = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.action_bar_logo, null);
        actionBar.setCustomView(customTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Extras that are missing are copied as null, and the fragment receives them as they are.
        args.putString(ExtrasUtils.EXTRA_MARKER_ADDRESS,getIntent().getStringExtra(ExtrasUtils.EXTRA_MARKER_ADDRESS));
        args.putDoubleArray(ExtrasUtils.EXTRA_MARKER_LAT_LNG,getIntent().getDoubleArrayExtra(ExtrasUtils.EXTRA_MARKER_LAT_LNG));
        args.putDoubleArray(ExtrasUtils.EXTRA_USER_MARKER_LAT_LNG,getIntent().getDoubleArrayExtra(ExtrasUtils.EXTRA_USER_MARKER_LAT_LNG));
        args.putString(ExtrasUtils.EXTRA_MARKER_TYPE,getIntent().getStringExtra(ExtrasUtils.EXTRA_MARKER_TYPE));

        // Only the key's presence counts: an intent that carries noFilters with any value, even
        // false, yields true in the arguments.
        if ((getIntent().getExtras()).containsKey("noFilters")) {
            args.putBoolean("noFilters", true);
        }else
            args.putBoolean("noFilters", false);

        NearbyFragment fragment = NearbyFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Returning the parent's result leaves the decision about showing the menu to the parent
        // class.
        return super.onCreateOptionsMenu(menu);
    }

}
