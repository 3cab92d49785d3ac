/*
 * A search form that looks up an organization by a 12-character BIN. Once found, it replaces the
 * search controls with the organization's BIN and full name. While UserData.getOrganization runs
 * with a fixed service code, the input is locked and a loader shows. Every reply or error unlocks
 * it. A reply without a BIN shows its description in a dialog, while a reply with one is shown and
 * handed to the callback. HTTP 404 errors are silent and other errors go to GlobalUtils.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Organization;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * A single click handler serves both the find button and the BIN question text.
 */
public class SearchBinLayout extends LinearLayout implements View.OnClickListener {
    private EditText mBinEditText;
    private ButtonWithLoader mFindButton;
    private TextView mBinQuestionTextView;
    private LinearLayout orgInfoLayout;
    private LinearLayout orgSearchLayout;
    private TextView orgBin;
    private TextView orgName;
    private SearchBinInterface callBack;

    public SearchBinLayout(Context context) {
        this(context, null);
    }

    public SearchBinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.search_bin_layout, this);

        mBinEditText = (EditText) view.findViewById(R.id.bin_edittext);
        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        mBinQuestionTextView = (TextView) view.findViewById(R.id.bin_question_textview);
        mBinQuestionTextView.setOnClickListener(this);

        orgInfoLayout = (LinearLayout) view.findViewById(R.id.org_info_layout);
        orgSearchLayout = (LinearLayout) view.findViewById(R.id.org_search_layout);
        orgBin = (TextView) view.findViewById(R.id.org_bin);
        orgName = (TextView) view.findViewById(R.id.org_name);
    }

    public void setFoundCallBack(SearchBinInterface callbackInt) {
        this.callBack = callbackInt;
    }

    /**
     * Only fills the field and does not start a search.
     */
    public void setBin(String bin) {
        mBinEditText.setText(bin);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the question text also arrive here but match no branch, so they do nothing in
        // this class.
        int id = v.getId();
        if (id == R.id.find_button) {
            // Counts characters, not digits, so any 12 characters pass and anything else shows the
            // warning.
            if (mBinEditText.getText().length() != 12) {
                findViewById(R.id.warning_text).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.warning_text).setVisibility(View.GONE);
                // The field and question text are disabled while the request runs, so the searched
                // BIN cannot change underneath it.
                mFindButton.toggleLoader(true);
                mBinQuestionTextView.setEnabled(false);
                mBinEditText.setEnabled(false);
                // "P30.06" is passed as the service code for this lookup, whatever screen hosts
                // the view.
                UserData.getOrganization(getContext(), "P30.06", mBinEditText.getText().toString(),
                        new Response.Listener<Organization>() {
                            @Override
                            public void onResponse(Organization response) {
                                mFindButton.toggleLoader(false);
                                mBinQuestionTextView.setEnabled(true);
                                mBinEditText.setEnabled(true);
                                // A reply with a null BIN counts as not found, and its description
                                // must be non-null to be shown.
                                if(response.bin==null){
                                    CustomDialog customDialog = new CustomDialog(getContext(), 2);
                                    customDialog.setTitle("Сообщение");
                                    customDialog.setMessage(response.description.toString());
                                    customDialog.show();
                                }else {
                                    orgInfoLayout.setVisibility(View.VISIBLE);
                                    // This class gives no way back to the search controls once a
                                    // result is shown.
                                    orgSearchLayout.setVisibility(View.GONE);
                                    orgBin.setText(response.bin);
                                    orgName.setText(response.fullName);
                                    // setFoundCallBack must have been called before a search can
                                    // succeed.
                                    callBack.founded(response.bin);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mFindButton.toggleLoader(false);
                                mBinQuestionTextView.setEnabled(true);
                                mBinEditText.setEnabled(true);
                                // a 404 means nothing was found and is not reported
                                if (error.networkResponse != null &&
                                        error.networkResponse.statusCode == 404) {
                                } else {
                                    GlobalUtils.handleHttpError(getContext(), error);
                                }
                            }
                        });
            }
        }
    }


    /**
     * Receives the BIN of the organization that was found.
     */
    public interface SearchBinInterface {
        void founded(String bin);
    }
}
