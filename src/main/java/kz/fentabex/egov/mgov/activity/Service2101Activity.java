/*
 * Hosts the search flow for catalog service P21.01 in a single fragment container and fills the
 * shared service header for it. onCreate turns the title extra into a string argument for
 * SearchFragment and adds that fragment on the back stack. It also wires the back button to pop
 * fragments or finish. onStart acts only while SearchFragment is on screen: it looks up P21.01 in
 * ServiceListManager to show its group icon, section name and service name, and binds the info
 * dialog and the favourite toggle.
 */
package kz.fentabex.egov.mgov.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialogServiceInfo;
import kz.fentabex.egov.mgov.fragment.s2101.SearchFragment;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.provider.Contract;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

public class Service2101Activity extends BasePaymentActivity {

    private SearchFragment mMainFragment;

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
        // The title extra is either a MultiLanguageName, stored by its toString, or an Integer
        // string resource id; any other type, or -1, leaves the argument unset.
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

        mMainFragment = SearchFragment.newInstance(args);

        mBackButton = (Button) findViewById(R.id.previousButtonId);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first fragment is itself added to the back stack, so a count of 1 means only
                // the search screen is left and the activity finishes instead of popping to an
                // empty container.
                if (mMainFragment != null && getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });

        // On recreation the fragment manager restores the fragment, so adding it only without
        // saved state avoids a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, mMainFragment)
                    .addToBackStack(null).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The header is filled only when the container holds SearchFragment; the P21.01 entry's
        // group section and name are dereferenced directly, so the lookup must find it.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment) {
            ImageView mLeftIconBox = (ImageView) findViewById(R.id.imageViewServiceIcon);
            mLeftIconBox.setImageResource(ServiceListManager.getInstance(this).getServiceById("P21.01").getServiceGroupSection().getGroup().getIcon(this));

            TextView mSubCategoryName = (TextView) findViewById(R.id.textViewServiceSubCategoryName);
            mSubCategoryName.setText(ServiceListManager.getInstance(this).getServiceById("P21.01").getServiceGroupSection().getName().toString());

            TextView mServiceName = (TextView) findViewById(R.id.textViewServiceName);
            mServiceName.setText(ServiceListManager.getInstance(this).getServiceById("P21.01").getName().toString());

            findViewById(R.id.imageViewOpenServiceInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialogServiceInfo customDialog = new CustomDialogServiceInfo(Service2101Activity.this, "P21.01");
                    customDialog.show();
                }
            });

            final ImageView favouriteButton = (ImageView) findViewById(R.id.imageViewAddServiceToFavourites);
            // The icon reflects the stored favourite state each time onStart runs.
            if (Contract.FavouriteService.isFavourite(Service2101Activity.this, "P21.01")) {
                favouriteButton.setImageResource(R.drawable.icn_favourite_service_selected);
            } else
                favouriteButton.setImageResource(R.drawable.icn_favourite_service_deselected);

            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The stored state is read again on every click rather than cached, so the
                    // toggle follows any change made elsewhere.
                    if (Contract.FavouriteService.isFavourite(Service2101Activity.this, "P21.01")) {
                        Contract.FavouriteService.setFavourite(Service2101Activity.this, "P21.01", false);
                        favouriteButton.setImageResource(R.drawable.icn_favourite_service_deselected);
                    } else {
                        Contract.FavouriteService.setFavourite(Service2101Activity.this, "P21.01", true);
                        favouriteButton.setImageResource(R.drawable.icn_favourite_service_selected);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

}
