/*
 * Shows a person's header (avatar, first and last name) and a list of services fetched through
 * TbtData.GetTbtList. A ViewFlipper switches between the list child and an error child depending
 * on the response code. The response also reports the status of the last data update, which
 * setLastUpdateDate turns into a coloured label, an icon and sometimes a rotating loading image.
 * onCreateView reads the profile and optional avatar from the arguments and sends the first
 * request, and the refresh menu item sends it again. For the ERROR, SUCCESS and IN_PROGRESS
 * statuses, and for unknown ones, a runnable posted five seconds later resets the labels to the
 * gray look with the date. The label views, mLoadingImage and mHandler are shared between the
 * request callbacks and that delayed runnable.
 */
package kz.fentabex.egov.mgov.fragment.personal_dossie;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.personal_dossie.ServiceListAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.personal_dossie.TbtData;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.tbt.TbtResponse;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class TbtFragment extends BaseFragment{
    private ListView mList;
    private TextView mErrorTextView;

    private ServiceListAdapter mAdapter;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    private ViewFlipper viewFlipper;
    private Handler mHandler;

    /**
     * The bitmap may be null; loadAvatarImage then shows a gender icon instead.
     */
    public static TbtFragment newInstance(PersonProfile pp, Bitmap bmp) {
        TbtFragment tbtFragment = new TbtFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, pp);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, bmp);
        tbtFragment.setArguments(args);
        return tbtFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tbt, container, false);

        Bundle args = getArguments();
        PersonProfile pp = (PersonProfile) args.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap bmp = (Bitmap) args.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView avatar = (ImageView) view.findViewById(R.id.user_imageview);
        ImageView avatarBackground = (ImageView) view.findViewById(R.id.avatar_background_imageview);
        TextView firstName = (TextView) view.findViewById(R.id.firstname_textview);
        TextView lastName = (TextView) view.findViewById(R.id.lastname_textview);

        loadAvatarImage(avatar, avatarBackground, pp.profileInfo.genderCode, bmp);

        firstName.setText(pp.profileInfo.firstname);
        lastName.setText(pp.profileInfo.lastname);
        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);
        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        // Stays hidden until a response reports the IN_PROGRESS status.
        mLoadingImage.setVisibility(View.GONE);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        mErrorTextView = (TextView) view.findViewById(R.id.error_no_data);
        mList = (ListView) view.findViewById(R.id.listViewSections);

        mHandler = new Handler();
        // The request is sent each time the view is created, so returning to this fragment
        // refetches the list.
        requestData();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the rotation is stopped here; the icon's visibility is left as it was.
        mLoadingImage.clearAnimation();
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
        // True is returned for every item, not just refresh, so every selection is treated as
        // handled here.
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.tbt_title);
    }

    private void requestData() {
        TbtData.GetTbtList(getActivity(), new Response.Listener<TbtResponse>() {
            @Override
            public void onResponse(final TbtResponse tbtResponse) {
                // The response can arrive after the fragment has left its activity; with no
                // activity, the views are not touched.
                if (getActivity() == null) return;
                // flipper children: 1 - list, 2 - error
                if (tbtResponse == null || tbtResponse.responseInfo == null) {
                    viewFlipper.setDisplayedChild(2);
                    return;
                }
                // Code 100 shows the list. Codes 101, 103 and 106 each show their own message on
                // the error child. Any other code leaves the flipper on whatever child it was
                // showing.
                if (tbtResponse.responseInfo.code == 100) {
                    if (tbtResponse.recommenders == null) {
                        // With code 100 and no recommenders, the method returns before
                        // setLastUpdateDate, so the update labels keep their previous state.
                        return;
                    }
                    viewFlipper.setDisplayedChild(1);
                    mAdapter = new ServiceListAdapter(getActivity(), getActivity(), tbtResponse.GetList());
                    mList.setAdapter(mAdapter);

                } else if (tbtResponse.responseInfo.code == 101) {
                    mErrorTextView.setText(getString(R.string.no_subscription_found_tbt_101));
                    viewFlipper.setDisplayedChild(2);
                } else if (tbtResponse.responseInfo.code == 103) {
                    mErrorTextView.setText(getString(R.string.no_subscription_found_tbt_103));
                    viewFlipper.setDisplayedChild(2);
                } else if (tbtResponse.responseInfo.code == 106) {
                    mErrorTextView.setText(getString(R.string.no_subscription_found_tbt_106));
                    viewFlipper.setDisplayedChild(2);
                }
                // Reached for the list case and for every non-null response code, known or not.
                setLastUpdateDate(tbtResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // The error child is shown before the dialog; closing the dialog finishes the
                // whole host activity.
                viewFlipper.setDisplayedChild(2);
                error.printStackTrace();
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        getActivity().finish();
                    }
                });
            }
        });
    }

    private void setLastUpdateDate(TbtResponse response) {
        if (response.updateInfo == null || response.updateInfo.status == null || response.updateInfo.status.isEmpty()) {

            // A missing or empty status leaves the labels as the layout or an earlier response set
            // them.
            return;
        } else {
            String date = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
            // Upper-cased with the default locale, so a status such as "in_progress" becomes
            // "IN_PROGRESS" and matches its case.
            switch (response.updateInfo.status.toUpperCase(Locale.getDefault())) {
                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, getActivity().getResources().getString(R.string.title_update_info_error), getActivity().getResources().getColor(R.color.personal_dossier_red));
                    // The date text is cleared while the red icon shows; the date only appears
                    // when the delayed runnable runs.
                    changeUpdateDateStatus(mLastUpdatedDate, "", getActivity().getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
                    break;
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, getActivity().getResources().getString(R.string.title_update_info_last_successful), getActivity().getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", getActivity().getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS", date);
                    break;
                case "IN_PROGRESS":
                    // The rotation runs until the delayed runnable or onStop clears it.
                    Animation mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(mRotation);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, getActivity().getResources().getString(R.string.title_update_info_in_progress), getActivity().getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", getActivity().getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
                    break;
                // SKIPPED goes straight to the gray label with the date, the same state the
                // delayed runnable produces for the other statuses.
                case "SKIPPED":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, getActivity().getResources().getString(R.string.title_update_info_successful), getActivity().getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, getActivity().getResources().getColor(R.color.gray_light), 0);
                    break;
                // Any unrecognised status is shown as ERROR and passes "ERROR" on, so the runnable
                // leaves the loading icon alone.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, getActivity().getResources().getString(R.string.title_update_info_error), getActivity().getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", getActivity().getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR", date);
            }
        }
    }

    private void changeUpdateLabelStatus(TextView label, String status, int color) {
        label.setText(status);
        label.setTextColor(color);
    }

    private void changeUpdateDateStatus(TextView label, String status, int color, int resourse) {
        label.setText(status);
        label.setTextColor(color);
        // The drawable goes in the right-hand slot only; a resource of 0 removes any icon already
        // there.
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourse, 0);
    }

    private void loadAvatarImage(ImageView imageProfile, ImageView imageBackgroudProfile, String genderID, Bitmap btm) {
        if (btm == null) {
            // A genderID of "2" picks the woman icon and any other value picks the default one;
            // the blurred background is not set in this branch.
            if (genderID.equals("2")) {
                imageProfile.setImageDrawable(getResources().getDrawable(R.drawable.icn_woman_user));
            } else {
                imageProfile.setImageDrawable(getResources().getDrawable(R.drawable.icn_mycabinet));
            }
        } else {
            imageProfile.setImageBitmap(btm);
            // The sharp bitmap goes in the foreground, and a copy blurred with radius 7 and then
            // colour-filtered fills the background.
            Bitmap avatarImageBackGround = GlobalUtils.fastblur(btm, 7);
            imageBackgroudProfile.setImageBitmap(GlobalUtils.applyColorFilter(avatarImageBackGround));
        }
    }

    private void setHandlerToChangeLabelsWithSucess(final String status, final String date) {
        // A new Handler is made on each call and earlier posts are not removed, so after two quick
        // refreshes both runnables fire.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only IN_PROGRESS starts the rotation, so only that status needs it stopped and
                // hidden.
                if (status.equals("IN_PROGRESS")) {
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                }
                // Five seconds is long enough for the fragment to detach; with no context, the
                // labels are left untouched.
                if (getContext() != null) {
                    changeUpdateLabelStatus(mLastUpdatedDateLabel, getActivity().getResources().getString(R.string.title_update_info_successful), getContext().getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, date, getContext().getResources().getColor(R.color.gray_light), 0);
                }
            }
        }, 5000);
    }
}
