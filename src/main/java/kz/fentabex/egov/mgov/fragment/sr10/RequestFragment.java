/*
 * Collects a legal person's name in Russian and in Kazakh plus a yes/no public-person choice, and
 * on Send posts them with the user's IIN from SharedPreferencesUtils as a search, then opens a
 * results screen with the organizations returned. onCreateView binds the views and registers the
 * fragment as text watcher and click listener, and onViewCreated adds the focus and radio
 * listeners. onClick runs isFormValid, which shows a warning for each empty field, before
 * sendRequest builds the JSON and hands the success and error listeners to ServiceRequestData.
 * onStop cancels the requests tagged with this service's prefix and resets the button's loader.
 */
package kz.fentabex.egov.mgov.fragment.sr10;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.fragment.ServiceInformationFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceRequestData;
import kz.fentabex.egov.mgov.model.LegalOrganization;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements
		TextWatcher, View.OnClickListener 
{
	private EditText mLegalPersonRu;
	private EditText mLegalPersonKz;
	private ButtonWithLoader mSend;
	private RadioGroup mPublicPerson;
	/**
	 * Mirrors the radio group. The group is set to No in onCreateView, before its listener is
	 * attached in onViewCreated, so that first check does not go through the listener and the
	 * field keeps its default false.
	 */
	private boolean isPublicPerson;
	private TextView mKasakNameWarningTextView;
	private TextView mRussianNameWarningTextView;


	public static RequestFragment newInstance(Bundle data)
	{
		RequestFragment fragment = new RequestFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_service_p_3010_request, container, false);

		mLegalPersonRu = (EditText)v.findViewById(R.id.legal_person_ru);
		mLegalPersonKz = (EditText)v.findViewById(R.id.legal_person_kz);
		
		mSend = (ButtonWithLoader)v.findViewById(R.id.send);
		
		mPublicPerson =(RadioGroup)v.findViewById(R.id.radioGroupPublicPerson);
		mPublicPerson.check(R.id.radioNo);
		
		mLegalPersonRu.addTextChangedListener(RequestFragment.this);
		mLegalPersonKz.addTextChangedListener(RequestFragment.this);		
		mSend.setOnClickListener(RequestFragment.this);
		
		mRussianNameWarningTextView = (TextView)v.findViewById(R.id.russian_name_warning_text_view);
		mKasakNameWarningTextView = (TextView)v.findViewById(R.id.kasak_name_warning_text_view);
		

	return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mLegalPersonRu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});

		mLegalPersonKz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});
		// Any other checked id leaves isPublicPerson unchanged.
		mPublicPerson.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if(checkedId == R.id.radioYes)
				{
					isPublicPerson = true;
				}
				if(checkedId == R.id.radioNo)
				{
					isPublicPerson = false;
				}
				
			}
		});
	}

	@Override
	public void onStop()
	{
		super.onStop();

		RequestManager manager = RequestManager.getInstance(getActivity());
		// Volley drops every queued or running request whose tag equals the P30_10 prefix, so no
		// listener from sendRequest runs after the fragment stops.
		manager.getRequestQueue().cancelAll(ServicePrefixEnum.P30_10.get());
		// A cancelled request never calls back, so the loader is turned off here.
		mSend.toggleLoader(false);
	}
	
	private void validateForm()
	{
		mSend.setEnabled(!isEmpty(mLegalPersonRu) || !isEmpty(mLegalPersonKz));
	}
	
	private boolean isEmpty(TextView view)
	{
		return view.getText().toString().trim().equals("");
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!s.toString().isEmpty()) {
			// Both name fields share this watcher, so the changed Editable's hash code is matched
			// against each field's current text to find which warning to hide. Clearing a field
			// does not bring its warning back; only the next Send press in isFormValid shows it
			// again.
			if (s.hashCode() == mLegalPersonKz.getText().hashCode()) {
				mKasakNameWarningTextView.setVisibility(View.GONE);
			}
			else if (s.hashCode() == mLegalPersonRu.getText().hashCode()) {
				mRussianNameWarningTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden first, so it also goes away when validation fails.
		hideKeyboardForFocus();
		switch (v.getId())
		{
			case R.id.send:
			{
				// Both names are required here, so an empty field ends the click with its warning
				// visible and nothing sent.
				if (!isFormValid())
				{
					return;
				}
				sendRequest();
				break;
			}
		}
	}
	
	private void sendRequest()
	{
		
		// The loader is switched off again in both the success and error listeners, or in onStop.
		mSend.toggleLoader(true);
		
		final JSONObject params = new JSONObject();

		try
		{
			params.put("nameRu", mLegalPersonRu.getText().toString());
			params.put("nameKz", mLegalPersonKz.getText().toString());
			// Carries the yes/no public-person choice from the radio group.
			params.put("oo", isPublicPerson);
			params.put("language", "ru");
			params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
			
		}
		catch (Exception e)
		{
			// Only the stack trace is printed; the request still goes out with whichever keys were
			// put before the failure.
			e.printStackTrace();
		}
		
		Response.Listener<LegalOrganization[]> successListener = new Response.Listener<LegalOrganization[]>()
		{

			@Override
			public void onResponse(LegalOrganization[] response)
			{
				mSend.toggleLoader(false);
				// Only null counts as no result. An empty array still opens the results screen,
				// with no organizations in it.
				if(response!=null)
				{
					// The query JSON is passed on as a string, so the results screen receives the
					// same parameters that produced this response.
					ResultSearchFragment fragment = ResultSearchFragment.newInstance(response, params.toString());

					// The results screen replaces this one in R.id.container and is added to the
					// back stack, so Back returns to the filled-in form.
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, fragment).addToBackStack(null).commit();
				}
				else
				{
					GlobalUtils.showErrorDialog(getString(R.string.empty_list), getActivity());
				}
			
			}
			
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mSend.toggleLoader(false);
				GlobalUtils.handleHttpError(getActivity(), error);
			}
		};
		
		ServiceRequestData.sendLegalPerson(getActivity(), getServicePrefix(), params,
				successListener, errorListener);
	}
	
	public void hideKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override 
	public void onStart() 
	{
		super.onStart();
		((BaseServiceActivity)getActivity()).showHeader(true);
	}

	@Override
	public String getServicePrefix()
	{
		// The same prefix is used to send the request and to cancel it in onStop.
		return ServicePrefixEnum.P30_10.get();
	}

	/**
	 * The texts are not trimmed, so a field holding only spaces passes. There is no early return,
	 * so both warnings can appear after a single press.
	 */
	private boolean isFormValid()
	{
		boolean isValid = true;
		if (mLegalPersonKz.getText().toString().isEmpty()) {
			mKasakNameWarningTextView.setVisibility(View.VISIBLE);
			isValid = false;
		}
		if (mLegalPersonRu.getText().toString().isEmpty()) {
			mRussianNameWarningTextView.setVisibility(View.VISIBLE);
			isValid = false;
		}
		return isValid;
	}

}
