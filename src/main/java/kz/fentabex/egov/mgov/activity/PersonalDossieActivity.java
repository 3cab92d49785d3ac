/*
 * A screen that hosts UserDetailsFragmentV2 in R.id.container under an action bar titled with the
 * cabinet title, with a transparent icon and a custom back arrow indicator.
 */
package kz.fentabex.egov.mgov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.personal_dossie.UserDetailsFragmentV2;

public class PersonalDossieActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_dossie);

        // The hardware acceleration flag is applied only from API 17 upward.
        if(Build.VERSION.SDK_INT > 16){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.title_my_cabinet);

        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so no duplicate is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    UserDetailsFragmentV2.newInstance()).commit();
        }
    }
}
