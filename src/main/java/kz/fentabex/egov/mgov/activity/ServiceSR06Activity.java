/*
 * Opens the SR06 service flow by placing a SelectCHS fragment, built from intent extras, in the
 * fragment container. The title extra becomes a string argument, and a service center address and
 * code are passed on when an address is given. If the fragment reports no action bar title, the
 * catalog name of the SR06 service is shown instead. The back button pops fragments while more
 * than one is stacked and otherwise finishes.
 */
package kz.fentabex.egov.mgov.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.sr06.SelectCHS;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ServiceSR06Activity extends BaseServiceActivity {

    private Button mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        Bundle args = new Bundle();

        // A MultiLanguageName title is stored by its toString, an Integer is read as a string
        // resource id, and anything else leaves the title unset.
        Serializable serializable = getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
        if (serializable instanceof MultiLanguageName) {
            MultiLanguageName title = (MultiLanguageName) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
            if (title != null)
                args.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, title.toString());
        } else if (serializable instanceof Integer) {
            int actionBarTitle = getIntent().getIntExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);
            if (actionBarTitle != -1) {
                args.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getString(actionBarTitle));
            }
        }
        // The code is copied only together with a non-null address, and is copied even when it is
        // itself null.
        if (getIntent().getStringExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS) != null) {
            args.putString(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS, getIntent().getStringExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS));
            args.putString(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE, getIntent().getStringExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE));
        }

        SelectCHS selectCHS = SelectCHS.newInstance(args);

        CatalogService catalogService = ServiceListManager.getInstance(this).getServiceById(ServicePrefixEnum.SR_06.get());

        // Falls back to the catalog name only when the fragment has no title of its own and
        // ServiceListManager knows the SR06 id.
        if (selectCHS != null && selectCHS.getActionBarTitle() == null && catalogService != null)
            getSupportActionBar().setTitle(catalogService.getName().toString());

        mBackButton = (Button) findViewById(R.id.previousButtonId);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first fragment is on the back stack too, so a count of 1 means leaving the
                // activity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });

        // Skipped after recreation because the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, selectCHS)
                    .addToBackStack(null).commit();
    }

}
