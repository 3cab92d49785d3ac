/*
 * Hosts one payment or request fragment per government service, chosen in onCreate from the
 * service prefix in the intent's activity bundle and the start mode, and copies the action bar
 * title from the intent into that fragment's bundle. The chosen fragment is kept in mMainFragment
 * and shared by the back button, the title fallback in onStart and onChooseElement, which forwards
 * contact picks to it. start() builds the continuation intent that onCreate's non-request branch
 * reads. onStart also syncs the default Locale with the resource configuration. When the container
 * shows a ServiceInformationFragment, onStart fills the service header and wires the info and
 * favourite buttons.
 */
package kz.fentabex.egov.mgov.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.fragment.AutofillContactFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.DefaultServicePayRequestFragment;
import kz.fentabex.egov.mgov.fragment.ServiceInfoDialogFragment2;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.fragment.s1001.PaymentLandTax;
import kz.fentabex.egov.mgov.fragment.s1003.SearchFragment;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.model.approval.Action;
import kz.fentabex.egov.mgov.provider.Contract;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class BasePaymentActivity extends BaseServiceActivity implements AutofillContactFragment.OnChooseElementListener {

    /**
     * Tag for the main fragment, so that a recreated activity can find the restored instance
     * instead of the fresh one built in onCreate.
     */
    private static final String MAIN_FRAGMENT_TAG = "payment_main";
    /**
     * Fragment chosen for the current service prefix. It stays null when no branch in onCreate
     * matches; then nothing is added, the back button always finishes and contact picks are
     * dropped.
     */
    private BaseFragment mMainFragment;
    private Button mBackButton;
    private boolean mIsPaid;
    private String mServiceID;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        // Hardware acceleration is forced on only from API 17 upward.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        // A transparent ColorDrawable used as the icon leaves no visible logo beside the title,
        // while the back arrow comes from setHomeAsUpIndicator.
        Drawable ab = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        actionBar.setIcon(ab);
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        Bundle bundle = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);
        // A missing activity bundle is replaced by an empty one, so the title and flags below
        // still reach the fragment through newInstance.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // заголовок актионбара

        Serializable extra = getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
        // The title extra may be a MultiLanguageName or a string resource id. Either way it is
        // stored as a plain string under the same key in the fragment bundle, and any other type
        // leaves the title unset.
        if (extra instanceof MultiLanguageName) {
            MultiLanguageName title = (MultiLanguageName) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
            if (title != null) {
                bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, title.toString());
            }
        } else if (extra instanceof Integer) {
            // -1 is only a fallback. When it comes back, no title is written.
            int title = getIntent().getIntExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);
            if (title != -1) {
                bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getString(title));
            }
        }

        // The prefix is read again from the intent's own bundle rather than from the local bundle,
        // and it selects the fragment below.
        String servicePrefix = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);

        mBackButton = (Button) findViewById(R.id.previousButtonId);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main fragment's add is itself one back stack entry. With only it showing,
                // the count is 1, so the button finishes the activity instead of popping to an
                // empty container; deeper screens are popped one at a time.
                if (mMainFragment != null && getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });

        mMainFragment = null;
        // A null mode or REQUEST opens a fresh request by prefix. Any other mode yields a fragment
        // only for CONTINUATION of P2_30.
        StartActivityFrom mode = (StartActivityFrom) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTION);
        if (mode != null && mode != StartActivityFrom.REQUEST) {
            if (mode == StartActivityFrom.CONTINUATION && servicePrefix.equals(ServicePrefixEnum.P2_30.get())) {
                // Reopens the request using the request number that start() placed in the bundle.
                mMainFragment = kz.fentabex.egov.mgov.fragment.s230.RequestFragment.newInstance(bundle, bundle.getString(ExtrasUtils.EXTRA_REQUEST_NUMBER), "111111111", true);
            }
        } else {
            // Each prefix maps to its own fragment class. A prefix with no branch leaves
            // mMainFragment null.
            if (servicePrefix.equals(ServicePrefixEnum.K10_01.get())) {
                mMainFragment = PaymentLandTax.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.K10_02.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s1002.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.K10_03.get())) {
                mMainFragment = SearchFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.K10_04.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s1004.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P1_27.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s127.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P20_30.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s2030.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P1_21.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s121.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P20_45.get())) {
                // The four prefixes that share DefaultServicePayRequestFragment differ only in the
                // prefix and the EXTRA_HAS_KNP flag written into its bundle. The flag is true for
                // P20_45, P20_45p and P20_46 and false for P20_47.
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_45.get());
                bundle.putBoolean(ExtrasUtils.EXTRA_HAS_KNP, true);
                mMainFragment = DefaultServicePayRequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P20_45p.get())) {
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_45p.get());
                bundle.putBoolean(ExtrasUtils.EXTRA_HAS_KNP, true);
                mMainFragment = DefaultServicePayRequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P20_46.get())) {
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_46.get());
                bundle.putBoolean(ExtrasUtils.EXTRA_HAS_KNP, true);
                mMainFragment = DefaultServicePayRequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P20_47.get())) {
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_47.get());
                bundle.putBoolean(ExtrasUtils.EXTRA_HAS_KNP, false);
                mMainFragment = DefaultServicePayRequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P20_50.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s2050.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P21_02.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s2102.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P21_03.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s2103.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P21_04.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s2104.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P21_09.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.p2109.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P3_061.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s3061.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P10_01.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.sP1001.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P10_02.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.sp1002.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P7_04.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s704.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P7_05.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s705.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P7_06.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s706.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P2_03.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s203.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P2_04.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s204.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P2_06.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s206.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P2_05.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s205.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P2_07.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.s207.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P40_07.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.p4007.RequestFragment.newInstance(bundle);
            } else if (servicePrefix.equals(ServicePrefixEnum.P2_10.get())) {
                mMainFragment = kz.fentabex.egov.mgov.fragment.p210.RequestFragment.newInstance(bundle);
            }
        }
        // Only a first creation adds the fragment, because after recreation the fragment manager
        // has already restored it and adding again would stack a second copy. The add goes onto
        // the back stack, which the back button's count check relies on.
        if (mMainFragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, mMainFragment, MAIN_FRAGMENT_TAG).addToBackStack(null).commit();
        } else if (getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG) != null) {
            // A restored activity keeps the main fragment restored with it, not the new copy.
            mMainFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        }
    }

    @SuppressWarnings("deprecation")
    public static void start(Context context, String prefix, MultiLanguageName actionBarTitle, String requestNumber, long processId, Action.ActionCode actionCode) {
        Intent intent = ServiceListManager.getServiceIntentInternal(context, prefix);
        intent.putExtra(ExtrasUtils.EXTRA_ACTION, StartActivityFrom.CONTINUATION);
        intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle);
        Bundle bundle = intent.getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putLong("DATA_PROCESS_ID", processId);
        bundle.putSerializable("DATA_ACTION_CODE", actionCode);

        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {

        super.onStart();
        Locale current;
        // getLocales exists from API 24, but this branch uses it only above 24 and reads the
        // deprecated locale field otherwise. Setting the JVM default makes later Locale-dependent
        // formatting follow the resource language.
        if (android.os.Build.VERSION.SDK_INT > 24) {
            current = getResources().getConfiguration().getLocales().get(0);
        } else {
            current = getResources().getConfiguration().locale;
        }
        Locale.setDefault(current);

        // проверка наличия услуги в избранном и отображении соответствующей картинки
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ServiceInformationFragment && ServiceListManager.getInstance(this).getServiceById(((ServiceInformationFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getServicePrefix()) != null) {
            // The service is looked up by the fragment's prefix. Its group supplies both icons,
            // and its section name and its own name fill the header texts.
            final ServiceInformationFragment serviceInfoFragment = (ServiceInformationFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            CatalogCategory mSubCategoryItem = ServiceListManager.getInstance(this).getServiceById(serviceInfoFragment.getServicePrefix()).getServiceGroupSection().getGroup();
            ((ImageView) findViewById(R.id.sub_title_icon)).setImageResource(mSubCategoryItem.getListCircleIcon(this));
            ((ImageView) findViewById(R.id.imageViewServiceIcon)).setImageResource(mSubCategoryItem.getDetailsIcon(this));
            ((TextView) findViewById(R.id.textViewServiceSubCategoryName)).setText(ServiceListManager.getInstance(this).getServiceById(serviceInfoFragment.getServicePrefix()).getServiceGroupSection().getName().toString());
            ((TextView) findViewById(R.id.textViewServiceName)).setText(ServiceListManager.getInstance(this).getServiceById(serviceInfoFragment.getServicePrefix()).getName().toString());
            findViewById(R.id.imageViewOpenServiceInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceInfoDialogFragment2.start(getSupportFragmentManager(), serviceInfoFragment.getServicePrefix());
                }
            });
            final ImageView favouriteButton = (ImageView) findViewById(R.id.imageViewAddServiceToFavourites);
            // The star shows the stored favourite state on each onStart. Each tap re-reads that
            // state before flipping it, so the icon and the storage stay in step.
            favouriteButton.setImageResource(Contract.FavouriteService.isFavourite(this, serviceInfoFragment.getServicePrefix()) ? R.drawable.icn_favourite_service_selected : R.drawable.icn_favourite_service_deselected);
            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Contract.FavouriteService.isFavourite(BasePaymentActivity.this, serviceInfoFragment.getServicePrefix())) {
                        Contract.FavouriteService.setFavourite(BasePaymentActivity.this, serviceInfoFragment.getServicePrefix(), false);
                        favouriteButton.setImageResource(R.drawable.icn_favourite_service_deselected);
                    } else {
                        Contract.FavouriteService.setFavourite(BasePaymentActivity.this, serviceInfoFragment.getServicePrefix(), true);
                        favouriteButton.setImageResource(R.drawable.icn_favourite_service_selected);
                    }
                }
            });

        }

        Bundle bundle = getIntent().getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);
        CatalogService catalogService = (CatalogService) bundle.getSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM);
        // The catalog name becomes the title only when the main fragment reports no title of its
        // own and the bundle carries a CatalogService detail item.
        if (mMainFragment != null && mMainFragment.getActionBarTitle() == null && catalogService != null) {
            getSupportActionBar().setTitle(catalogService.getName().toString());
        }


    }

    @Override
    public void setIsPaid(boolean isPaid) {
        mIsPaid = isPaid;
    }

    @Override
    public void setServiceID(String serviceID) {
        mServiceID = serviceID;
    }

    @Override
    public String getServiceID() {
        return mServiceID;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The keyboard is hidden from the focused view first so it does not stay open
            // afterwards. Up then behaves exactly like back.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChooseElement(kz.fentabex.egov.mgov.model.Contract item) {
        // Contact picks are forwarded only when the main fragment implements the same listener;
        // otherwise they are ignored.
        if (mMainFragment instanceof AutofillContactFragment.OnChooseElementListener) {
            ((AutofillContactFragment.OnChooseElementListener) mMainFragment).onChooseElement(item);
        }
    }
}
