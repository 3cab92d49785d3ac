/*
 * Shows the same rating layout as the request-bound screen, but makes no network call.
 * onCreateView reads a service id from the arguments, looks the service up in ServiceListManager
 * and shows its group, section and service names. The negative button reveals a comment box in
 * place of the prompt and both buttons. Both the positive button and the comment send button
 * simply leave the screen through the activity's back handling.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

public class AssessmentFragmentDefault extends BaseFragment implements View.OnClickListener {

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
     * Set in onCreateView from ServiceListManager; the click handling does not read it.
     */
    private CatalogService service;

    public static AssessmentFragmentDefault newInstance(Bundle args) {
        AssessmentFragmentDefault fragment = new AssessmentFragmentDefault();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment_default, container, false);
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
        // Arguments must be set, normally through newInstance, and the id must match a known
        // service, because the lookup result is dereferenced without a check.
        String serviceID = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_ID);
        service = ServiceListManager.getInstance(getActivity()).getServiceById(serviceID);
        CatalogSubCategory serviceSubCategory = service.getServiceGroupSection();
        serviceSubCategory.getGroup().getName();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The comment box is only revealed here; nothing is sent, since this screen has no
            // vote request.
            case R.id.btNegative:
                mContainerNegative.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mButtonPositive.setVisibility(View.GONE);
                mButtonNegative.setVisibility(View.GONE);
                break;
            case R.id.btPositive:
                // A positive answer records nothing and just behaves like a back press.
                getActivity().onBackPressed();
                break;
            case R.id.btSendComment:
                // getCurrentFocus() returns null when no view has focus, in which case there is no
                // keyboard window to close and the hide call is skipped.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed before leaving so it does not stay open over the
                    // previous screen.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The typed comment is not read from mAssessmentComment, so leaving discards it.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
}
