/*
 * Shows the signed-in person's legal-entity participations, with their name and avatar in a
 * header. Once the view exists, requestData fetches the list. The list goes into
 * LegalParticipantsAdapter, and the ViewSwitcher moves from its loading child to its content
 * child. setLastUpdateDate colours the "last update" label and date by the status the server
 * returns. It then usually posts a delayed reset through mHandler, which turns them gray again
 * after five seconds. The refresh menu item first asks the server to update the section, then
 * fetches again. onStop cancels tagged requests, pending resets and the spinner; onStart hands
 * mHandler, mPendingReset and the spinner to repostLabelReset.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.LegalParticipantsAdapter;
import kz.fentabex.egov.mgov.logic.AccountData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.LegalEntityParticipant;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class LegalParticipantFragment extends BaseFragment {
    /**
     * Shared-preferences key for the flag that is set once a nonzero update date from the server
     * has been saved for this section.
     */
    private static final String PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE_FLAG = "preferences_pp_legal_participant_update_date_flag";
    /**
     * Shared-preferences key holding the last nonzero lastUpdateDate from the server, read back by
     * getLatestUpdateDate.
     */
    private static final String PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE = "preferences_pp_legal_participant_update_date";
    /**
     * Created in onCreateView and reused by every delayed label reset; onStop removes everything
     * queued on it.
     */
    private Handler mHandler;
    // The last label reset posted; kept until it runs, so that onStart can post it again.
    private Runnable mPendingReset;
   private LegalParticipantsAdapter mAdapter;

    private ListView mListViewValidData;
    private TextView mErrorTextView;
    private ViewSwitcher mViewSwitcher;

    /**
     * Set in onAttach and used for resources, preferences and HTTP error handling in the
     * callbacks.
     */
    private Activity mContext;
    private ImageView mAvatarImageView;
    private TextView mFirstNameTextView;
    private TextView mLastNameTextView;
    /**
     * Holds the last successful response, which may be null when the server returned no body
     * object.
     */
    private LegalEntityParticipant mLegalParticipant;
    private ImageView mLoadingImage;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mAvatarImageViewBack;

    /**
     * The avatar may be null; loadAvatarImage then falls back to a drawable chosen by gender.
     */
    public static LegalParticipantFragment newInstance(PersonProfile profile, Bitmap userAvatar) {
        LegalParticipantFragment fragment = new LegalParticipantFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, profile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, userAvatar);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_legal_participant, container, false);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mListViewValidData = (ListView) rootView.findViewById(R.id.listViewValidData);

        mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);

        mAvatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        mAvatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        mFirstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        mLastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);

        mAdapter = new LegalParticipantsAdapter(getActivity());
        mListViewValidData.setAdapter(mAdapter);

        // The profile and its profileInfo are dereferenced with no null check, so the fragment
        // must be built through newInstance with a non-null profile.
        Bundle args = getArguments();

        PersonProfile profile = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        loadAvatarImage(profile.profileInfo.genderCode, avatar);
        mFirstNameTextView.setText((profile.profileInfo.firstname));
        mLastNameTextView.setText((profile.profileInfo.lastname));

        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // Stays hidden until a response reports IN_PROGRESS, and is hidden again by that status's
        // delayed reset.
        mLoadingImage.setVisibility(View.GONE);
            mHandler = new Handler();


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each new view triggers a fresh fetch, so coming back to the fragment reloads the data.
        setHasOptionsMenu(true);

        requestData();
    }

    private void loadAvatarImage(String gender, Bitmap avatar) {
        // genderCode must be non-null here. The value "2" selects icn_woman_user; any other value
        // selects icn_mycabinet.
        if (avatar == null) {
            int imageResource = gender.equals("2") ?
                    R.drawable.icn_woman_user : R.drawable.icn_mycabinet;
            mAvatarImageView.setImageDrawable(getResources().getDrawable(imageResource));
        } else {
            mAvatarImageView.setImageBitmap(avatar);

            // With a real avatar, a blurred and colour-filtered copy fills the background image
            // behind the round avatar.
            Bitmap blurredBitmap = GlobalUtils.fastblur(avatar, 7);
            blurredBitmap = GlobalUtils.applyColorFilter(blurredBitmap);
            mAvatarImageViewBack.setImageBitmap(blurredBitmap);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request in the shared Volley queue tagged "pc", so no listener below fires
        // on a stopped fragment. The handler clear drops any queued label reset, but mPendingReset
        // still points to the last one for onStart.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts what onStop stopped: the spinner's rotation and the label reset that hides it.
        repostLabelReset(mHandler, mPendingReset, mLoadingImage);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_legal_participant);
    }

    private void requestData() {
        // Child 0 is shown while waiting. Both listeners switch to child 1 when they finish,
        // whether they succeed or fail.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestLegalEntityParticipant(getActivity(),
                new Response.Listener<LegalEntityParticipant>() {
                    @Override
                    public void onResponse(LegalEntityParticipant response) {
                        mLegalParticipant = response;
                        if (mLegalParticipant != null) {

                            // Only a non-null response updates the status labels; a null body
                            // leaves them as they were.
                            setLastUpdateDate(response);

                            if (mLegalParticipant.legalEntityParticipants != null &&
                                    mLegalParticipant.legalEntityParticipants.length > 0) {
                                mErrorTextView.setVisibility(View.GONE);
                                mAdapter.setItems(Arrays.asList(mLegalParticipant.legalEntityParticipants));
                            } else {
                                mErrorTextView.setText(getString(R.string.not_found_legal_participant));
                                mErrorTextView.setVisibility(View.VISIBLE);
                                mAdapter.setItems(new ArrayList<>());
                            }
                        } else {
                            mErrorTextView.setText(getString(R.string.not_found_legal_participant));
                            mErrorTextView.setVisibility(View.VISIBLE);
                            mAdapter.setItems(new ArrayList<>());
                        }
                        // Needed after setItems so the ListView redraws with the new items or the
                        // empty list.
                        mAdapter.notifyDataSetChanged();
                        mViewSwitcher.setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses a newly constructed, empty LegalEntityParticipant so the labels go
                        // through the same status logic. The adapter is not cleared here, so items
                        // from an earlier load stay in the list under the error text.
                        setLastUpdateDate(new LegalEntityParticipant());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));
                        mErrorTextView.setVisibility(View.VISIBLE);
                        GlobalUtils.handleHttpError(mContext, error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    // Asks for the section to be updated, then reloads it.
    private void requestSyncData() {

        mViewSwitcher.setDisplayedChild(0);


        AccountData.requestForUpdateSectionStatus(getActivity(), SectionsEnum.PP_LEGAL_PARTICIPANT,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo response) {
                                 requestData();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLastUpdateDate(new LegalEntityParticipant());
                        mErrorTextView.setText(getString(R.string.infoUnavailable));
                        mErrorTextView.setVisibility(View.VISIBLE);
                        GlobalUtils.handleHttpError(mContext, error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true for every item, so any item reaching this method counts as handled, not
        // only refresh.
        if (id == R.id.action_refresh) {
            requestSyncData();
        }

        return true;
    }

        /**
         * Pops the back stack and also removes this fragment in its own transaction with the close
         * transition.
         */
        private void closeSectionFragment(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        ft.remove(this);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.commit();
    }
    private void setLastUpdateDate(LegalEntityParticipant data) {
        // With no status at all, the label turns red with an empty date and the error icon. The
        // reset posted here then shows the stored date in gray after five seconds, or an empty
        // date if none was ever saved.
        if (data.updateInfo==null || data.updateInfo.status==null || data.updateInfo.status.isEmpty()){
            changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
            return;
        }
        String stringDate = "";
        // A zero date means the server gave no date, so the last saved one is used. A nonzero date
        // is formatted and also saved with its flag, so later zero-date responses can fall back to
        // it.
        if (data.updateInfo.lastUpdateDate==0){
            stringDate = getLatestUpdateDate("");
        }else {
            stringDate = GlobalUtils.GetDateAsString(data.updateInfo.lastUpdateDate);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE_FLAG);
            SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, data.updateInfo.lastUpdateDate, PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE);
        }

        // The match ignores case, so "success" from the server selects the SUCCESS branch.
        switch (data.updateInfo.status.toUpperCase(Locale.getDefault())) {
            case "IN_PROGRESS":
                // The spinner rotates while the label is gray and the date text is empty. The
                // reset posted below stops and hides it after five seconds.
                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingImage.setAnimation(rotation);
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                setHandlerToChangeLabelsWithSucess("IN_PROGRESS", stringDate);
                // IN_PROGRESS, SUCCESS and ERROR first show their colour with an empty date; the
                // delayed reset then fills in stringDate.
                break;
            case "SUCCESS":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful),
                        mContext.getResources().getColor(R.color.personal_dossier_green));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                setHandlerToChangeLabelsWithSucess("SUCCESS", stringDate);
                break;
            case "ERROR":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", stringDate);
                break;
            // SKIPPED shows the gray title and date at once and posts no reset, so any reset
            // already pending from an earlier response still runs.
            case "SKIPPED":
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, stringDate, mContext.getResources().getColor(R.color.gray_light), 0);
                break;
            // Any status not listed above is shown exactly like ERROR.
            default:
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                setHandlerToChangeLabelsWithSucess("ERROR", stringDate);
        }
    }
    /**
     * Only an empty argument triggers the lookup, and only when the flag shows a date was saved.
     * For example, "" with no saved date returns "", while a non-empty argument comes back
     * unchanged.
     */
    private String getLatestUpdateDate(String latestUpdateDate){
        if (latestUpdateDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE_FLAG)){
            long dateMs = SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_LEGAL_PARTICIPANT_UPDATE_DATE);
            latestUpdateDate = GlobalUtils.GetDateAsString(dateMs);
        }
        return latestUpdateDate;
    }
    private void changeUpdateLabelStatus(TextView label, String name, int color){
        label.setText(name);
        label.setTextColor(color);
    }
    private void changeUpdateDateStatus(TextView date, String dateValue, int color, int drawable){
        date.setText(dateValue);
        date.setTextColor(color);
        // The other three positions are 0, so only the right-hand icon changes; passing 0 as
        // drawable removes it.
        date.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }
    /**
     * Whatever the status passed in, the labels switch to the gray "successful" title with the
     * given date after 5000 ms. The status only decides whether the spinner is stopped. Every call
     * posts on the same mHandler, creating it only if it does not exist yet.
     */
    private void setHandlerToChangeLabelsWithSucess(final String updateStatus, final String latestUpdateDate){
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Each call replaces mPendingReset, but runnables posted earlier stay queued and still
        // run.
        mPendingReset = new Runnable() {
            @Override
            public void run() {
                // Clears the field only if no newer reset has replaced it, so an older reset
                // firing late does not drop the one onStart would post again.
                if (mPendingReset == this) {
                    mPendingReset = null;
                }
                if (updateStatus.equals("IN_PROGRESS")){
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
                        mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, latestUpdateDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // Both the spinner and the coloured state last for this delay unless onStop removes the
        // callback first.
        mHandler.postDelayed(mPendingReset, 5000);
    }

}
