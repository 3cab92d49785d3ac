/*
 * Greets the user during activation by showing their name, iin and avatar. On Continue it passes
 * the profile and avatar it was created with back to ActivationActivity. The name and iin are read
 * from SharedPreferencesUtils rather than from the profile argument, while the profile and avatar
 * come from the arguments set in newInstance.
 */
package kz.fentabex.egov.mgov.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.components.CircularImageView;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class WelcomeFragment extends BaseFragment implements  View.OnClickListener {
    private CircularImageView   mUserAvatarImageView;
    private TextView            mUserNameTextView;
    private TextView            mUser_iinTextView;
    private ButtonLoginWithLoader   mContinueButton;


    /**
     * The framework needs a public no-argument constructor to re-create the fragment, which is why
     * the data travels in arguments.
     */
    public WelcomeFragment() {

    }

    /**
     * The profile is stored as Serializable and the bitmap as Parcelable. A null avatar is allowed
     * and keeps the default or woman image chosen in onCreateView.
     */
    public static WelcomeFragment newInstance(PersonProfile person_profile, Bitmap person_avatar) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, person_profile);
        args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, person_avatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_welcome, container, false);

        mUserAvatarImageView   = (CircularImageView)root_view.findViewById(R.id.avatar);
        mUserNameTextView      = (TextView)root_view.findViewById(R.id.textViewUserFullName);
        mUser_iinTextView = (TextView)root_view.findViewById(R.id.textViewUserIIN);

        mContinueButton = (ButtonLoginWithLoader)root_view.findViewById(R.id.continueButton);
        mContinueButton.setOnClickListener(this);

        // By default person image will be set as man; if this person is not a man then set woman image
        if (!GlobalUtils.isMaleByIin(SharedPreferencesUtils.getIin(getActivity())))
            mUserAvatarImageView.setImageResource(R.drawable.icn_woman_user);

        // If we have person avatar, then show it
        if ((Bitmap) getArguments().getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR) != null)
            mUserAvatarImageView.setImageBitmap((Bitmap) getArguments().getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR));

        mUserNameTextView.setText(SharedPreferencesUtils.getFirstName(getActivity()) + " " +
                                  SharedPreferencesUtils.getLastName(getActivity()));

        // The label is wrapped in bold tags, so a stored iin of 123 renders as the bold label, a
        // space, then 123 in normal weight.
        mUser_iinTextView.setText(Html.fromHtml("<b>" + getString(R.string.title_iin) + " </b>" +
                SharedPreferencesUtils.getIin(getActivity())));

        return root_view;
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled. The cast expects the host to be ActivationActivity,
        // and the arguments are expected to be present, which holds when the fragment is built
        // through newInstance. The same profile and bitmap received there are passed on unchanged.
        switch (v.getId()) {
            case R.id.continueButton:

                ((ActivationActivity)getActivity()).goToStep(9,
                                                    (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE),
                                                    (Bitmap) getArguments().getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR));
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        return "";
    }
}
