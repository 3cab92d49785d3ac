/*
 * Shows a rating screen for one catalog service and sends the user's vote for a given request to
 * the backend. onCreateView reads the service id and request number from the fragment arguments,
 * looks the service up in ServiceListManager and fills in its group icon, group, section and
 * service names. A click on the positive button sends a LIKE at once, while the negative button
 * first reveals a comment box and the UNLIKE is sent only from its send button. Each vote shows a
 * blocking progress dialog, calls AssessmentData.vote, then reports the outcome in a dialog.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.AssessmentData;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;
import kz.fentabex.egov.mgov.model.VoteStatus;
import kz.fentabex.egov.mgov.model.VoteValue;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class AssessmentFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mImageViewGroupSection;
    private TextView mGroupNameTextView;
    private TextView mSectionNameTextView;
    private TextView mServiceNameTextView;

    private Button mButtonPositive;
    private Button mButtonNegative;

    private RelativeLayout mContainerNegative;

    private ButtonWithLoader mButtonSendComment;
    private EditText mAssessmentComment;
    private TextView mTextView;
    /**
     * Both are filled from the arguments in onCreateView and are later passed unchanged to
     * AssessmentData.vote, so they must be set before any click can reach vote.
     */
    private String serviceID;
    private String mRequestNumber;

    public static AssessmentFragment newInstance(Bundle args) {
        AssessmentFragment fragment = new AssessmentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseServiceActivity) getActivity()).showHeader(false);
        View view = inflater.inflate(R.layout.fragment_assessment, container, false);
        mImageViewGroupSection = view.findViewById(R.id.ivServiceGroupIcon);
        mGroupNameTextView = view.findViewById(R.id.groupName);
        mSectionNameTextView = view.findViewById(R.id.sectionName);
        mServiceNameTextView = view.findViewById(R.id.serviceName);

        mTextView = view.findViewById(R.id.textView1);
        mAssessmentComment = view.findViewById(R.id.etAssessmentComment);

        mContainerNegative = view.findViewById(R.id.rlNegativeCommentContainer);

        mButtonPositive = view.findViewById(R.id.btPositive);
        mButtonPositive.setOnClickListener(this);
        mButtonNegative = view.findViewById(R.id.btNegative);
        mButtonNegative.setOnClickListener(this);

        mButtonSendComment = view.findViewById(R.id.btSendComment);

        mAssessmentComment.setGravity(Gravity.TOP);
        // getArguments() is only non-null when the fragment was built through newInstance or
        // otherwise given a Bundle; both keys are read here once per view creation.
        serviceID = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_ID);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        // The lookup result is dereferenced with no null check, so the id must match a service
        // already known to ServiceListManager.
        CatalogService service = ServiceListManager.getInstance(getActivity()).getServiceById(serviceID);
        CatalogSubCategory serviceSubCategory = service.getServiceGroupSection();
        serviceSubCategory.getGroup().getName();
        mImageViewGroupSection.setImageResource(service.getServiceGroupSection().getGroup().getIcon(getActivity()));
        mSectionNameTextView.setText(serviceSubCategory.getName().toString());
        mGroupNameTextView.setText(serviceSubCategory.getGroup().getName().toString());
        mServiceNameTextView.setText(service.getName().toString());

        mButtonPositive.setOnClickListener(this);
        mButtonNegative.setOnClickListener(this);
        mButtonSendComment.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_assessment);
    }

    /**
     * Not cancelable by back press or outside touch, so the user cannot leave the dialog while a
     * vote request is in flight; it is returned so the vote callbacks can dismiss it.
     */
    private ProgressDialog showDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * The constructor's second argument is passed through to CustomDialog as it stands.
     */
    private void showResult(VoteStatus status) {
        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setTitle(getString(R.string.voted));
        // Only a VOTED status closes the screen, by popping the back stack when the success dialog
        // is dismissed; any other status leaves the user on the form.
        if (status == VoteStatus.VOTED) {
            dialog.setMessage(R.string.voted_with_success);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            dialog.setMessage(R.string.impossible_to_vote);
        }
        dialog.show();
    }

    private void vote(VoteValue value, String comment) {
        final ProgressDialog dialog = showDialog();


        // The user's IIN is read from shared preferences at call time and sent with the service
        // id, request number, vote value and optional comment.
        AssessmentData.vote(getActivity(), serviceID, mRequestNumber,
                SharedPreferencesUtils.getIin(getActivity()), value, comment, new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        // Volley may deliver the response after the fragment has been detached,
                        // when getActivity() is null and neither getString nor a dialog could be
                        // used, so the callback returns early.
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        showResult(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        // The progress dialog is dismissed on every error that reaches an attached
                        // fragment, before any message is shown.
                        dialog.dismiss();
                        // Each HTTP status picks its own message: for example 405 shows no_right
                        // and 404 shows no_declaration, while 500 shows server_fault.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 405) {
                            String errorMessage = getActivity().getString(R.string.no_right);
                            GlobalUtils.showErrorDialog(errorMessage, getActivity());
                        } else if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            String errorMessage = getActivity().getString(R.string.no_declaration);
                            GlobalUtils.showErrorDialog(errorMessage, getActivity());
                        } else if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
                            String errorMessage = getActivity().getString(R.string.server_fault);
                            GlobalUtils.showErrorDialog(errorMessage, getActivity());
                        } else {
                            String errorMessage = getString(R.string.server_fault);
                            GlobalUtils.showErrorDialog(errorMessage, getActivity());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The negative button sends nothing; it hides the prompt and both vote buttons and
            // shows the comment container, whose send button makes the UNLIKE request.
            case R.id.btNegative:
                mContainerNegative.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mButtonPositive.setVisibility(View.GONE);
                mButtonNegative.setVisibility(View.GONE);
                break;
            case R.id.btPositive:
                // A LIKE vote never carries a comment, so null is passed.
                vote(VoteValue.LIKE, null);
                break;
            case R.id.btSendComment:
                // The text is sent as typed, so an empty box sends an empty comment with the
                // UNLIKE vote.
                String comment = mAssessmentComment.getText().toString();
                vote(VoteValue.UNLIKE, comment);
                break;
            default:
                break;
        }
    }
}
