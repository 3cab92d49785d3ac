/*
 * Shows the outcome of a queue lookup: the child's IIN or full name, the queue description, the
 * age group and the position, all passed in as fragment arguments. newInstance packs these values
 * into a Bundle, onCreate copies them into fields, and onCreateView binds them to views. After
 * binding, and again on the refresh menu action, the switcher shows its first child while
 * getLikeStatus asks AssessmentData whether a vote is available. When that call answers, the
 * second child is shown and the assessment button is shown or hidden. onDestroy cancels any
 * pending requests tagged with the service prefix.
 */
package kz.fentabex.egov.mgov.fragment.sr02;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.fragment.AssessmentFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.model.Name;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ResultFragment extends BaseFragment {

    /**
     * Child 0 is displayed while the vote status request is pending, and child 1 once it succeeds
     * or fails.
     */
    private ViewSwitcher mViewSwitcher;

    /**
     * Exactly one of these two rows is made visible, chosen by whether mChildName is null.
     */
    private View layoutIin, layoutFullName;
    private TextView mIinTextView;
    private TextView mLastNameView, mFirstNameView, mMiddleNameView;
    private String mIin;
    /**
     * When this is null, the IIN row is shown instead of the name row.
     */
    private Name mChildName;
    private TextView queueName, queueAgeGroup, queuePosition;
    private String mName, mAgeGroup;
    private int mPosition;

    private RelativeLayout mAssessmentButton;

    /**
     * Serves both as the service id passed to the assessment screen and as the Volley tag given to
     * cancelAll in onDestroy.
     */
    private String mServicePrefix;
    private String mRequestNumber;

    /**
     * The literal keys "position", "description" and "ageGroup" must match the keys read back in
     * onCreate. The description ends up in mName and is shown as the queue name.
     */
    public static ResultFragment newInstance(String iin, int position, String description, String ageDes, String servicePrefix, String requestNumber, Name childName) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString(ExtrasUtils.EXTRA_IIN, iin);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        args.putSerializable(ExtrasUtils.EXTRA_PERSON_NAME, childName);
        args.putInt("position", position);
        args.putString("description", description);
        args.putString("ageGroup", ageDes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, because getArguments() returns null
        // for a bare constructor and every read below would then throw.
        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mChildName = (Name) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_NAME);
        mName = getArguments().getString("description");
        // getInt yields 0 if the key is absent, so a missing position displays as "0".
        mPosition = getArguments().getInt("position");
        mAgeGroup = getArguments().getString("ageGroup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_sr_02_result, container, false);

        ((BaseServiceActivity) getActivity()).showHeader(true);

        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);

        layoutIin = v.findViewById(R.id.layout_iin);
        layoutFullName = v.findViewById(R.id.layout_full_name);

        //area of get info for queue
        mIinTextView = (TextView) v.findViewById(R.id.iin_textview);
        mIinTextView.setText(mIin);
        mLastNameView = (TextView) v.findViewById(R.id.last_name_textview);
        mFirstNameView = (TextView) v.findViewById(R.id.first_name_textview);
        mMiddleNameView = (TextView) v.findViewById(R.id.middle_name_textview);
        // A supplied name takes precedence: if both an IIN and a name are given, the IIN row is
        // hidden and only the name is shown.
        if (mChildName == null) {
            layoutIin.setVisibility(View.VISIBLE);
            layoutFullName.setVisibility(View.GONE);
        } else {
            layoutIin.setVisibility(View.GONE);
            layoutFullName.setVisibility(View.VISIBLE);
            mLastNameView.setText(mChildName.lastName);
            mFirstNameView.setText(mChildName.firstName);
            mMiddleNameView.setText(mChildName.middleName);
        }

        queueName = (TextView) v.findViewById(R.id.description_textview);
        queueName.setText(mName);

        queueAgeGroup = (TextView) v.findViewById(R.id.age_group_textview);
        queueAgeGroup.setText(mAgeGroup);

        queuePosition = (TextView) v.findViewById(R.id.title_queue_textview);
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id and fail to find one.
        queuePosition.setText(String.valueOf(mPosition));

        mAssessmentButton = (RelativeLayout) v.findViewById(R.id.assessment_button);

        // The assessment screen receives the prefix under EXTRA_SERVICE_ID along with the request
        // number. Because the replace is added to the back stack, pressing back returns to this
        // result.
        mAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                arguments.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);

                AssessmentFragment assessmentFragment = AssessmentFragment.newInstance(arguments);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, assessmentFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        //create new request
        v.findViewById(R.id.new_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the whole service flow by relaunching the activity with the intent that
                // originally started it, which discards every fragment on the current stack.
                Intent mStartActivity = getActivity().getIntent();
                getActivity().finish();
                startActivity(mStartActivity);
            }
        });

        // Resets to the first child before querying, so the refresh path below repeats the same
        // sequence as first display.
        mViewSwitcher.setDisplayedChild(0);
        getLikeStatus();

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu(true) is required, or onCreateOptionsMenu is never called and the
        // refresh action never appears.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public String getActionBarTitle() {
        ServiceListManager manager = ServiceListManager.getInstance(getActivity());
        // The title always comes from the SR_02 service entry, whatever mServicePrefix holds.
        return manager.getServiceById(ServicePrefixEnum.SR_02.get()).getName().toString();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.refresh_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // true is returned for every item, so no other handler sees any menu selection, not only
        // refresh.
        if (menuItem.getItemId() == R.id.action_refresh) {
            mViewSwitcher.setDisplayedChild(0);
            getLikeStatus();
        }
        return true;
    }

    /**
     * The voter IIN sent here is read from shared preferences, not taken from mIin, which is only
     * displayed. The request number and prefix identify which request is being rated.
     */
    private void getLikeStatus() {

        AssessmentData.getLikeStatus(
                getActivity(),
                mServicePrefix,
                mRequestNumber,
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus status) {
                        // A null status leaves the button's visibility unchanged but still reveals
                        // the content.
                        if (status != null) {
                            if (status == VoteStatus.AVAILABLE) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, rating is never offered, but the content is still revealed
                        // so the screen does not stay on the first child.
                        mAssessmentButton.setVisibility(View.GONE);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

}
