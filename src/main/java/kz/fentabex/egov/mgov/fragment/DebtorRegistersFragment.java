/*
 * Shows a person's debtor-register entries under a profile header and reports how current that
 * data is. onCreateView binds the views, creates the Handler and calls requestData. Each response
 * goes to setLastUpdateDate, which sets a coloured status label, and to the list adapter.
 * addService then puts one catalog service row under the list and switches the ViewSwitcher to its
 * second child. The last known update date is kept in shared preferences and reused when the
 * server sends none. A status label is reset to grey after a delay through mHandler, and onStop
 * cancels the "pc" requests and clears that handler.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.DebtorRegisterAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.DebtorRegister;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class DebtorRegistersFragment extends BaseFragment {

    /**
     * The date key holds the last non-zero server update time; the flag key records that it was
     * ever saved, and getLatestUpdateDate reads the date only when the flag is set.
     */
    private static final String PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE =
            "preferences_pp_debtor_registers_update_date";
    private static final String PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE_FLAG =
            "preferences_pp_debtor_registers_update_date_flag";

    private DebtorRegisterAdapter mAdapter;
    private ListView mListView;
    private ViewSwitcher mViewSwitcher;
    /**
     * Set in onAttach and used for resources and adapters inside the Volley callbacks.
     */
    private Activity mContext;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    /**
     * Created in onCreateView. It holds at most the one delayed label reset, because each new
     * reset first removes every pending callback.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
    private TextView mErrorTextView;
    private ImageView mLoadingImage;

    /**
     * Both values come back out in onCreateView. The profile must be present there because its
     * profileInfo is dereferenced without a check, while a null avatar falls back to a gender
     * icon.
     */
    public static DebtorRegistersFragment newInstance(PersonProfile personProfile, Bitmap avatar) {
        DebtorRegistersFragment debtorRegistersFragment = new DebtorRegistersFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        bdl.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
        debtorRegistersFragment.setArguments(bdl);
        return debtorRegistersFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_debtor_registers, container, false);

        Bundle bdl = getArguments();
        PersonProfile personProfile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = bdl.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        /* Инициализация View */

        ImageView avatarBackgroundImageView = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        ImageView userImageView = (ImageView) view.findViewById(R.id.user_imageview);
        TextView firstNameTextView = (TextView) view.findViewById(R.id.firstname_textview);
        TextView lastNameTextView = (TextView) view.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);
        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);

        // The gender code must be non-null whenever the avatar is null, since loadAvatarImage
        // calls equals on it.
        String genderCode = personProfile.profileInfo.genderCode;

        loadAvatarImage(genderCode, avatar, userImageView, avatarBackgroundImageView);

        firstNameTextView.setText(personProfile.profileInfo.firstname);
        lastNameTextView.setText(personProfile.profileInfo.lastname);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mListView = (ListView) view.findViewById(R.id.debtor_registers_listview);
        // The error text view stands in for the list whenever the adapter is empty; the response
        // and error callbacks choose its message.
        mListView.setEmptyView(mErrorTextView);

        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        // The spinner stays hidden until an IN_PROGRESS status shows it.
        mLoadingImage.setVisibility(View.GONE);

        // The Handler must exist before requestData, because setLastUpdateDate posts to it from
        // the response callbacks.
        mHandler = new Handler();

        requestData();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the refresh action is not
        // added.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            requestData();
        }
        // True is returned for any item, so every menu selection counts as handled here.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Обрываем соединение
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");

        // This removes the pending label reset but leaves mPendingReset set, so onStart can post
        // it again; clearAnimation stops the spinner's rotation.
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts what onStop stopped: the spinner's rotation and the label reset that hides it.
        repostLabelReset(mHandler, mPendingReset, mLoadingImage);
    }

    /**
     * Заголовок для ActionBar
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_debtor_registers);
    }

    private void requestData() {

        // The first child stays on screen until buildServiceLayout switches to the second, on both
        // the success and the error path.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestDebtorRegisters(getActivity(), new Response.Listener<DebtorRegister>() {
            @Override
            public void onResponse(DebtorRegister debtorRegister) {
                // On a null response neither the date nor the list changes, but the service row is
                // still added, so the switcher still leaves its first child.
                if (null != debtorRegister) {
                    setLastUpdateDate(debtorRegister);
                    // With no list, the adapter gets null and the empty view shows, now with the
                    // "not found" message.
                    if (debtorRegister.debtorRegisters != null) {
                        mAdapter = new DebtorRegisterAdapter(mContext, debtorRegister.debtorRegisters);
                        mListView.setAdapter(mAdapter);
                    } else {
                        setLastUpdateDate(debtorRegister);
                        mErrorTextView.setText(R.string.not_found_registor_debtors);
                        mListView.setAdapter(new DebtorRegisterAdapter(mContext, null));
                    }
                }

                addService(ServicePrefixEnum.SR_14.get());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An empty DebtorRegister goes through the missing-status branch whenever its
                // updateInfo is null. That branch shows the red error label and, after the delay,
                // the stored date.
                setLastUpdateDate(new DebtorRegister());
                mErrorTextView.setText(getString(R.string.infoUnavailable));
                GlobalUtils.handleHttpError(mContext, error);

                // The service row is added on failure too, so the error path also switches the
                // view away from its first child.
                addService(ServicePrefixEnum.SR_14.get());
            }
        });
    }

    /**
     * Asks the server to update the PP_DEBTOR_REGISTER section while the first switcher child is
     * shown; a failure is reported as in requestData's error path.
     */
    private void requestSyncData() {
        mViewSwitcher.setDisplayedChild(0);
        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_DEBTOR_REGISTER,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo syncData) {
                        requestSyncData();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLastUpdateDate(new DebtorRegister());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));
                        GlobalUtils.handleHttpError(mContext, error);
                        addService(ServicePrefixEnum.SR_14.get());
                    }
                });
    }

    private void addService(final String serviceId) {

        // The service list is checked first. Only if this id is missing does loadServices (given
        // 13 as is) run, and the lookup is repeated in its callback.
        CatalogService mService = ServiceListManager.
                getInstance(getActivity()).
                getServiceById(serviceId);

        if (mService != null) {
            buildServiceLayout(ServiceListManager.
                    getInstance(getActivity()).
                    getServiceById(serviceId));
        } else {
            ServiceListManager.loadServices(getActivity(), 13, new ServiceListManager.LoadServicesInterface() {
                @Override
                public void onResult() {
                    CatalogService catalogService = ServiceListManager.
                            getInstance(getActivity()).
                            getServiceById(serviceId);
                    buildServiceLayout(catalogService);
                }
            });
        }
    }

    private void buildServiceLayout(final CatalogService service) {
        ViewGroup vg = (LinearLayout) getView().findViewById(R.id.services);
        // Clearing first keeps one service row however many times a refresh calls this.
        if (vg.getChildCount() != 0)
            vg.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // With attachToRoot true, inflate returns the container itself. The lookups below search
        // inside it, and the click listener covers the whole container.
        View v = inflater.inflate(R.layout.row_service, vg, true);

        TextView serviceNameTextView = (TextView) v.findViewById(R.id.grid_name);
        ImageView imageView = (ImageView) v.findViewById(R.id.item_image);

        serviceNameTextView.setText(service.getName().toString());
        imageView.setImageResource(R.drawable.green_circle);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the app's own screen for this service id.
                Intent serviceIntent = ServiceListManager.getServiceIntentInternal(getActivity(), service.getId());
                DebtorRegistersFragment.this.startActivity(serviceIntent);
            }
        });

        mViewSwitcher.setDisplayedChild(1);
    }

    private void loadAvatarImage(String genderCode, Bitmap avatar, ImageView userImageView,
                                 ImageView avatarBackgroundImageView) {
        // With no avatar, gender code "2" gets the woman icon and any other code the default icon,
        // and the blurred background is left unset.
        if (null == avatar) {
            if (genderCode.equals("2")) {
                userImageView.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icn_woman_user));
            } else {
                userImageView.setImageDrawable(getResources().getDrawable(R.drawable.icn_mycabinet));
            }
            return;
        }
        userImageView.setImageBitmap(avatar);
        // The background is the avatar blurred with radius 7 and then colour-filtered.
        avatarBackgroundImageView.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(avatar, 7)));
    }

    /**
     * A null or empty status gives the red error label with no date, and a reset that later shows
     * the stored date. Otherwise the date is resolved: a server time of 0 gives the stored date,
     * and a non-zero time is formatted and saved together with its flag. The switch then styles
     * the label from the upper-cased status.
     */
    private void setLastUpdateDate(DebtorRegister debtorRegisters) {

        if (null == debtorRegisters.updateInfo ||
                null == debtorRegisters.updateInfo.status || debtorRegisters.updateInfo.status.isEmpty()) {
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().
                    getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red),
                    R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
            return;
        }

        String date = "";

        if (debtorRegisters.updateInfo.lastUpdateDate == 0) {
            date = getLatestUpdateDate(date);
        } else {
            date = GlobalUtils.GetDateAsString(debtorRegisters.updateInfo.lastUpdateDate);

            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true,
                    PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE_FLAG);

            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext,
                    debtorRegisters.updateInfo.lastUpdateDate, PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE);
        }

        // Upper-casing lets any letter case match, so "in_progress" selects the IN_PROGRESS case.
        switch (debtorRegisters.updateInfo.status.toUpperCase(Locale.getDefault())) {
            case "SUCCESS":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().
                        getString(R.string.title_update_info_last_successful), mContext.getResources()
                        .getColor(R.color.personal_dossier_green));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().
                        getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                // SUCCESS, IN_PROGRESS and unknown statuses show a coloured label and schedule the
                // grey reset. SKIPPED and ERROR show the grey label and date at once and post
                // nothing, so a reset pending from before still runs.
                setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                break;
            case "IN_PROGRESS":
                // The rotation runs until the reset, or onStop, clears it.
                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingImage.setAnimation(rotation);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().
                        getString(R.string.title_update_info_in_progress), mContext.getResources()
                        .getColor(R.color.personal_dossier_gray));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().
                        getColor(R.color.personal_dossier_gray), 0);
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                break;
            case "SKIPPED":
                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date,
                        mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            case "ERROR":
                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date,
                        mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            default:
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().
                        getString(R.string.title_update_info_error), mContext.getResources()
                        .getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().
                        getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", date);
                break;
        }
    }

    /**
     * The given date is returned unchanged unless it is empty and the flag is set. For example, ""
     * with the flag unset stays "", and "" with the flag set becomes the formatted stored time.
     */
    private String getLatestUpdateDate(String date) {

        if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext,
                PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE_FLAG)) {

            date = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(
                    mContext, PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE));
        }

        return date;
    }

    private void changeUpdateLabelStatus(@NonNull TextView textView, @NonNull String text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
    }

    private void changeUpdateDateStatus(@NonNull TextView textView, @NonNull String text, int color, int drawableId) {
        textView.setText(text);
        textView.setTextColor(color);
        // The drawable goes in the end (right) slot only; passing 0 removes it.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    /**
     * After 5000 ms the status is replaced by the grey successful label and the given date. For
     * IN_PROGRESS the spinner is stopped and hidden first. A reset still pending from an earlier
     * status is dropped, so the spinner is also stopped if that dropped reset left it shown.
     */
    private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {

        int delayMillis = 5000;

        // Dropping every callback leaves only the newest reset pending, so an older status can
        // never overwrite a newer one.
        mHandler.removeCallbacksAndMessages(null);

        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // The field is cleared only if it still points to this runnable, so a reset posted
                // later stays stored for onStart.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                if (status.equals("IN_PROGRESS") || mLoadingImage.getVisibility() == View.VISIBLE) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel,
                        mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, date,
                        mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // The reset runs on the thread that created mHandler, which is the UI thread in
        // onCreateView.
        mHandler.postDelayed(mPendingReset, delayMillis);
    }
}
