/*
 * Hosts one government-service screen. onCreate reads the start action, the title and the activity
 * bundle from the launching intent, then picks one main fragment: either from the start action or,
 * for a REQUEST start, by matching the service prefix against a long chain of ServicePrefixEnum
 * values. The fragment goes into R.id.container under the "main" tag, and a back-stack listener
 * finishes the activity once the stack is empty. onStart fills the shared header from the catalog
 * entry of the service fragment in the container. The static start methods build the extras that
 * onCreate reads, and restart relaunches through ServiceListManager.
 */
package kz.fentabex.egov.mgov.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.BaseServiceFragment;
import kz.fentabex.egov.mgov.fragment.BinSearchFragment;
import kz.fentabex.egov.mgov.fragment.DefaultApprovalCertificateFragment;
import kz.fentabex.egov.mgov.fragment.DefaultCertificateFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayDetailFragment;
import kz.fentabex.egov.mgov.fragment.P602.P602Fragment;
import kz.fentabex.egov.mgov.fragment.ServiceInfoDialogFragment2;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.fragment.s4004.SearchFragment;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.provider.Contract;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class BaseServiceActivity extends BaseActivity {

    /**
     * Tag the main fragment is committed under, so a recreated activity can find the restored
     * instance again instead of using the fresh copy built in onCreate.
     */
    private static final String MAIN_FRAGMENT_TAG = "main";
    /**
     * Fragment chosen in onCreate, or the restored one after recreation; stays null for
     * CONTINUATION starts, for ENBEK and for any prefix the chain does not match. The back button
     * and the title step in onStart both read it.
     */
    private BaseFragment mMainFragment;
    /**
     * Header button that pops one back-stack level while more than one entry exists, and otherwise
     * closes the activity.
     */
    private Button mBackButton;

    /**
     * How the activity was launched. REQUEST (or no action) dispatches on the service prefix and
     * puts the fragment on the back stack. CERTIFICATE_SIGN and REQUEST_DETAIL show a fixed
     * fragment built from the activity bundle, with no back-stack entry. CONTINUATION selects no
     * fragment in this class.
     */
    public enum StartActivityFrom {
        REQUEST, CERTIFICATE_SIGN, REQUEST_DETAIL, CONTINUATION
    }
    /**
     * Written only through setIsPaid.
     */
    private boolean mIsApproved;
    /**
     * Set and read only through setServiceID and getServiceID; onCreate does not fill it from the
     * intent.
     */
    private String mServiceID;


    /**
     * Uses GONE rather than INVISIBLE, so a hidden header takes no layout space and the container
     * moves up.
     */
    @Override
    public void showHeader(boolean show) {

        if (!show)
            findViewById(R.id.relativeLayoutHeader).setVisibility(View.GONE);
        else
            findViewById(R.id.relativeLayoutHeader).setVisibility(View.VISIBLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // The check is strictly greater than 16, so the flag is set on API 17 and later.
        if (Build.VERSION.SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayUseLogoEnabled(false);
        supportActionBar.setDisplayShowTitleEnabled(true);
        // A transparent drawable as the icon keeps the icon slot empty while the title and the
        // custom back arrow still show.
        Drawable background = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        supportActionBar.setIcon(background);
        supportActionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));
        Bundle actionBarTitleBundle = new Bundle();
        // The title extra can be either a MultiLanguageName or an Integer string resource id. Each
        // is turned into a plain String in actionBarTitleBundle, the bundle that the
        // prefix-dispatched fragments receive.
        Serializable titleObject = getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
        StartActivityFrom action = (StartActivityFrom) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTION);
        if (titleObject instanceof MultiLanguageName) {
            MultiLanguageName actionBarTitle = (MultiLanguageName) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

            if (actionBarTitle != null)
                actionBarTitleBundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle.toString());
        } else {
            if (titleObject instanceof Integer) {
                // -1 is the default when no int extra exists, so a missing id leaves
                // actionBarTitleBundle without a title rather than calling getString(-1).
                int actionBarTitleID = getIntent().getIntExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);
                if (actionBarTitleID != -1)
                    actionBarTitleBundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getString(actionBarTitleID));
            }
        }
        // The activity bundle must be present, because getString is called on it directly. start
        // always supplies one for REQUEST; for other actions the caller's bundle is passed through
        // unchanged.
        Bundle bundle = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);
        String id = bundle.getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mBackButton = (Button) findViewById(R.id.previousButtonId);
        // mMainFragment is read when the button is clicked, not when the listener is built, so the
        // assignment made later in onCreate is the value used.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a REQUEST start, the main fragment is itself the first back-stack entry. A
                // count of 1 therefore means only the main screen is left, and the activity is
                // closed instead of popping to an empty container.
                if (mMainFragment != null && getSupportFragmentManager().getBackStackEntryCount()>1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
        // The listener is registered before the first commit. Adding the first entry takes the
        // count from 0 to 1, so it does not trigger the finish branch.
        fragmentManagerSetup();
        mMainFragment = null;
        System.out.println("id: " + id);
        // A null action is treated like REQUEST, so intents without EXTRA_ACTION still dispatch on
        // the prefix.
        if (action !=null && action != StartActivityFrom.REQUEST) {

            Bundle extra = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);
            // CONTINUATION falls through both tests and leaves mMainFragment null.
            if (action == StartActivityFrom.CERTIFICATE_SIGN) {
                mMainFragment = DefaultApprovalCertificateFragment.newInstance(extra);
            }
            else if (action == StartActivityFrom.REQUEST_DETAIL){
                mMainFragment = DefaultServicePayDetailFragment.newInstance(extra);

            }

        } else {
        // For a REQUEST start the prefix must be non-null, since equals is called on it. ENBEK,
        // and any prefix not matched below, leaves mMainFragment null. No fragment is then
        // committed and the container stays empty.
        if (!id.equals(ServicePrefixEnum.ENBEK.get())) {
            // Main
            if (id.equals(ServicePrefixEnum.P5_11.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.s511.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P5_14.get()))
               mMainFragment = kz.fentabex.egov.mgov.fragment.s514.GetCertificateFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P40_04.get()))
                mMainFragment = SearchFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P40_40.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.s4040.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P80_01.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.s8001.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P3_05.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.s305.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P3_08.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.s308.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P3_14.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.s314.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.SR_01.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr01.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.SR_02.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr02.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.SR_03.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr03.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.SR_04.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr04.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.SR_05.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr05.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.SR_07.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr07.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.SR_08.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr08.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.SR_14.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr14.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P30_01.get()))
                mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_01.get(), true);

            else if (id.equals(ServicePrefixEnum.P30_02.get()))
                mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_02.get(), true);
            else if (id.equals(ServicePrefixEnum.P30_03.get()))
                mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_03.get(), true);


            else if (id.equals(ServicePrefixEnum.P30_04.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.s3004.RequestFragment.newInstance(actionBarTitleBundle);

            else if (id.equals(ServicePrefixEnum.P30_05.get()))
                mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_05.get(), true);
            else if(id.equals(ServicePrefixEnum.P30_06.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.p3006.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P30_07.get()))
                mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_07.get(), true);

            else if (id.equals(ServicePrefixEnum.P30_08.get()))
                mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_08.get(), true);
            else if (id.equals(ServicePrefixEnum.P30_10.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sr10.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P30_11.get()))
                mMainFragment = BinSearchFragment.newInstance(ServicePrefixEnum.P30_11.get(), true);


            else if (id.equals(ServicePrefixEnum.P33_01.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.p3301.RequestFragment.newInstance();

            else if (id.equals(ServicePrefixEnum.P6_02.get()))
                mMainFragment = P602Fragment.newInstance(actionBarTitleBundle);
            //S001
            else if (id.equals(ServicePrefixEnum.S001.get()))
                mMainFragment = kz.fentabex.egov.mgov.fragment.sS001.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P6_24.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s624.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P6_31.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s631.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P7_03.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s703.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P7_01.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s701.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P6_04.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s604.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P6_08.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s608.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P7_02.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s702.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P1_10.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s110.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P25_01.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s2501.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P22_02.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s2202.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P2_08.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p208.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P2_09.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p209.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P40_08.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s4008.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P7_04.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s704.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P7_05.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s705.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P7_06.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.s706.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P6_01.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p601.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P6_60.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p660.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P66_01.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p6601.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.CMDSearch.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.cmd_search.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P65_04.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p6504.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P65_07.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p6507.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P6_40.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p640.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P6_61.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p661.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P3_16.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p316.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P25_10.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p2510.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P40_42.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p4042.RequestFragment.newInstance(actionBarTitleBundle);

            else if (id.equals(ServicePrefixEnum.P40_41.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p4041.RequestFragment.newInstance(actionBarTitleBundle);
            else if (id.equals(ServicePrefixEnum.P90_01.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p9001.RequestFragment.newInstance(actionBarTitleBundle);

            else if (id.equals(ServicePrefixEnum.P2_15.get()))

                mMainFragment = kz.fentabex.egov.mgov.fragment.p215.RequestFragment.newInstance(actionBarTitleBundle);

        }
        }

        // After recreation (savedInstanceState not null) the fragment manager restores the old
        // fragment itself. The instance built above is discarded, and the else branch takes the
        // restored one.
        if (mMainFragment != null && savedInstanceState == null) {


            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace rather than add, so any fragment already in the container is removed before
            // the main one is shown under MAIN_FRAGMENT_TAG.
            transaction.replace(R.id.container, mMainFragment, MAIN_FRAGMENT_TAG);

            // Only prefix-dispatched screens get a back-stack entry. Popping it brings the count
            // to 0, and the listener from fragmentManagerSetup then finishes the activity.
            // Certificate and detail screens have no entry, so Back closes the activity through
            // the default handling.
            if (action == null || action == StartActivityFrom.REQUEST)
                transaction.addToBackStack(null);

            transaction.commit();
        } else if (getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG) != null) {
            // A restored activity keeps the main fragment restored with it, not the new copy.
            mMainFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();


        // Configuration.getLocales exists from API 24. The test is strictly greater than 24, so
        // API 24 itself still reads the older locale field.
        Locale locale = Build.VERSION.SDK_INT>24 ? getResources().getConfiguration().getLocales().get(0):getResources().getConfiguration().locale;
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ServiceInformationFragment || getSupportFragmentManager().findFragmentById(R.id.container) instanceof BaseServiceFragment) {
            // The fragment in the container is cast to BaseServiceFragment, because its service
            // prefix is the key for the catalog lookup and for the favourite state.
            final BaseServiceFragment serviceFragment = (BaseServiceFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            String servicePrefix = serviceFragment.getServicePrefix();
            CatalogService service = ServiceListManager.getInstance(this).getServiceById(servicePrefix);

            // When the catalog has no entry for the prefix, the subcategories and services are
            // parsed again and the lookup is repeated in finally. An IOException is only printed,
            // so the second lookup still runs and may again yield null.
            if (service == null) {
                // Reload the catalog and look the service up again.
                try {
                    ServiceListManager.getInstance(this).parseSubCategories(this, 1);
                    ServiceListManager.getInstance(this).parseServices(this, 1, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    service = ServiceListManager.getInstance(this).getServiceById(serviceFragment.getServicePrefix());
                }
            }

            // With no catalog entry the header is left as it is. This return also skips the title
            // fallback at the end of onStart.
            if (service == null) return;
            // Set header service info.
            CatalogSubCategory serviceGroupSection = service.getServiceGroupSection();
            // The category icons are set only when the service belongs to a subcategory. The
            // subcategory name below falls back to an empty string in that case.
            if (serviceGroupSection != null) {
                CatalogCategory group = serviceGroupSection.getGroup();
                ImageView imageViewServiceCategoryIcon = (ImageView) findViewById(R.id.sub_title_icon);
                imageViewServiceCategoryIcon.setImageResource(group.getListCircleIcon(this));
                // Sets the JVM default locale to the configuration locale read at the start of
                // onStart.
                Locale.setDefault(locale);

                ImageView imageViewServiceIcon = (ImageView) findViewById(R.id.imageViewServiceIcon);
                imageViewServiceIcon.setImageResource(group.getDetailsIcon(this));
            }
            TextView textViewServiceSubcategoryName = (TextView) findViewById(R.id.textViewServiceSubCategoryName);
            textViewServiceSubcategoryName.setText(serviceGroupSection != null ? serviceGroupSection.getName().toString() : "");
            TextView textViewServiceName = (TextView) findViewById(R.id.textViewServiceName);
            textViewServiceName.setText(service.getName().toString());

            // The prefix is read from the fragment when the button is tapped, and the dialog opens
            // for that prefix.
            findViewById(R.id.imageViewOpenServiceInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceInfoDialogFragment2.start(getSupportFragmentManager(), serviceFragment.getServicePrefix());
                }
            });

            final ImageView favouriteButton = (ImageView) findViewById(R.id.imageViewAddServiceToFavourites);
            // The icon first shows the stored favourite state for this prefix.
            boolean isFavourite = Contract.FavouriteService.isFavourite(this, serviceFragment.getServicePrefix());
            if (isFavourite) {
                favouriteButton.setImageResource(R.drawable.icn_favourite_service_selected);
            } else {
                favouriteButton.setImageResource(R.drawable.icn_favourite_service_deselected);
            }


            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored state is read again on each tap rather than cached, so the toggle
                    // flips whatever Contract holds at that moment and keeps the icon in step with
                    // it.
                    if (Contract.FavouriteService.isFavourite(BaseServiceActivity.this, serviceFragment.getServicePrefix())) {
                        Contract.FavouriteService.setFavourite(BaseServiceActivity.this, serviceFragment.getServicePrefix(), false);
                        favouriteButton.setImageResource(R.drawable.icn_favourite_service_deselected);
                    } else {
                        Contract.FavouriteService.setFavourite(BaseServiceActivity.this, serviceFragment.getServicePrefix(), true);
                        favouriteButton.setImageResource(R.drawable.icn_favourite_service_selected);
                    }
                }
            });

        }
        // EXTRA_DETAIL_ITEM is optional, but the activity bundle must exist here as well, since
        // getSerializable is called on it directly.
        CatalogService detailItem = (CatalogService) getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM);

        // The catalog item's name becomes the title only when the main fragment has no title of
        // its own. For example, a REQUEST_DETAIL start whose bundle carries a detail item, but
        // whose fragment returns a null title, shows the item's name.
        if (mMainFragment !=null && mMainFragment.getActionBarTitle()==null && detailItem != null)
            getSupportActionBar().setTitle(detailItem.getName().toString());

    }

    public void setServiceID(String serviceID) {
        this.mServiceID = serviceID;
    }

    public String getServiceID() {
        return mServiceID;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow is handled as Back. It returns true, so the event is consumed
            // and not passed to the superclass.
            case android.R.id.home:
                // Close the soft keyboard when the Back button is tapped.
                View focusedView = getCurrentFocus();
                // Hiding the keyboard first keeps it from staying on screen over the previous
                // fragment or activity after the pop.
                if (focusedView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void setIsPaid(boolean isPaid) {
        this.mIsApproved = isPaid;
    }

    @Override
    public void onBackPressed() {
        // Handled entirely by the superclass, which pops the back stack when it has entries. For a
        // REQUEST start that empties the stack, and the listener closes the activity.
        super.onBackPressed();

    }

    private void fragmentManagerSetup() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means the main fragment's own entry was popped, so the activity
                // finishes rather than showing an empty container.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                } else {
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    // A DefaultCertificateFragment that already has its certificate info filled is
                    // skipped when going back. popBackStack fires this listener again, so several
                    // such screens in a row are all passed over.
                    if (currentFragment instanceof DefaultCertificateFragment && ((DefaultCertificateFragment) currentFragment).isCertificateInfoFilled()) {
                        getSupportFragmentManager().popBackStack();
                    }

                }
            }
        });
    }

    /**
     * Shortcut for a REQUEST start: the bundle argument is null here, and the five-argument
     * overload builds the bundle itself.
     */
    public static void start(BaseActivity baseActivity, String servicePrefix, MultiLanguageName actionBarTitle) {
        start(baseActivity, servicePrefix, actionBarTitle, StartActivityFrom.REQUEST, null);
    }

    public static void start(BaseActivity baseActivity, String servicePrefix, MultiLanguageName actionBarTitle, StartActivityFrom action, Bundle bundle) {
        Intent intent = new Intent(baseActivity, BaseServiceActivity.class);
        // For REQUEST, any bundle passed in is replaced by a new one holding only the prefix,
        // because onCreate reads the prefix from the activity bundle and not from the top-level
        // extra.
        if (action == StartActivityFrom.REQUEST) {
            bundle = new Bundle();
            bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
            intent.putExtra(ExtrasUtils.EXTRA_ACTION, action);
        }

        // The action is stored for every start type, and EXTRA_ACTION is overwritten with the same
        // value in the REQUEST case. For other actions, the caller's bundle must be non-null and
        // carry whatever the chosen fragment needs.
        intent.putExtra(ExtrasUtils.EXTRA_ACTION, action);
        intent.putExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE, bundle);
        intent.putExtra(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        // actionBarTitle goes in as a Serializable extra, which onCreate reads with its instanceof
        // MultiLanguageName test. A null title leaves actionBarTitleBundle empty.
        intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle);
        baseActivity.startActivity(intent);
    }

    /**
     * Relaunches the prefix's service as the catalogue opens it (in the activity that hosts it,
     * BasePaymentActivity for paid ones) with the same title, then closes this instance. The
     * original start action and its bundle are not carried over.
     */
    public void restart() {
        // Reads the prefix from the activity bundle. A REQUEST start always puts it there; other
        // start types have it only if the caller's bundle did.
        String prefix = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        startActivity(ServiceListManager.getServiceIntentInternal(this, prefix)
                .putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE)));
        // finish runs after startActivity, so this instance closes while the relaunched screen
        // opens.
        finish();
    }
}
