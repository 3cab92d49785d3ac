package kz.fentabex.egov.mgov.adapters.oneinbox;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder;
import kz.fentabex.egov.mgov.model.oneinbox.SurveyListBuilder.SurveyQuestionAnswersInfo;

/**
 * Lists the answers of one survey question as checkboxes. Each check change is reported to the
 * callback with the row position.
 */
public class OneInboxSurveyAnswerAdapter extends BaseAdapter
{
	/**
	 * Context in which this adapter is instantiated
	 */
	private Context mContext;
	
	/**
	 * This will hold the answer list of the adapter
	 */
	private SurveyListBuilder.SurveyQuestionAnswersInfo [] mAnswerList;
	
	/**
	 * This is the parent callback that receives the event of this adapter. 
	 * Acts as the bus for the child adapter so it can communicate with its parent
	 */
	private OneInboxSurveyAnswerInterface mCallback;
	
	/**
	 * Checked state of each answer row, keyed by position
	 */
	private SparseBooleanArray mCheckedStates = new SparseBooleanArray();
	
	/**
	 * Parameterized constructor for this adapter
	 * 
	 * @param context in which this adapter is instantiated
	 * @param answerList of this adapter
	 * @param callback that will act as this adapter's communication bus
	 */
	public OneInboxSurveyAnswerAdapter(Context context, 
									   SurveyListBuilder.SurveyQuestionAnswersInfo [] answerList,
									   OneInboxSurveyAnswerInterface callback)
	{
		mContext = context;
		mAnswerList = answerList;
		mCallback = callback;
	}

	@Override
	public int getCount() 
	{
		// A null array is shown as an empty list.
		return mAnswerList == null ? 0 : mAnswerList.length;
	}

	@Override
	public SurveyQuestionAnswersInfo getItem(int position) 
	{
		return mAnswerList[position];
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View rowView = null;
		SurveyQuestionAnswersInfo answerItem = getItem(position);
		SurveyQuestionAnswersInfoHolder holder;
		
		if (convertView == null) 
		{
			holder = new SurveyQuestionAnswersInfoHolder();
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflating with the parent and attachToRoot false applies the row's layout params,
			// while the ListView does the attaching.
			rowView = inflater.inflate(R.layout.row_message_pop_up_one_inbox_survey_questionnaire, parent, false);
			holder.mAnswerCheckbox = (CheckBox) rowView.findViewById(R.id.answer_check_box);
			holder.mAnswerTextView = (TextView) rowView.findViewById(R.id.answer_text_view);
			
			rowView.setTag(holder);
		}
		else
		{
			rowView = convertView;
			holder = (SurveyQuestionAnswersInfoHolder) rowView.getTag();
		}
		
		// A null entry is replaced by an empty answer object so the name lookup below has an
		// object to call.
		SurveyQuestionAnswersInfo info = answerItem != null ? answerItem : new SurveyListBuilder().new SurveyQuestionAnswersInfo();
		
		// The listener is replaced on every bind, so a recycled checkbox reports the position it
		// now shows, not the one it was inflated for.
		holder.mAnswerCheckbox.setOnCheckedChangeListener(null);
		holder.mAnswerCheckbox.setChecked(mCheckedStates.get(position));
		holder.mAnswerCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Selection is reported first, then the question-type check, both with the same
				// checked state.
				mCheckedStates.put(position, isChecked);
				mCallback.hasUserSelectedAnswer(isChecked);
				mCallback.checkQuestionTypeDisplayed(position, isChecked);
			}
		});
		
		holder.mAnswerTextView.setText(info.getName().getCurrentLanguageName(mContext));
		return rowView;
	}
	
	private class SurveyQuestionAnswersInfoHolder
	{
		public CheckBox mAnswerCheckbox;
		public TextView mAnswerTextView;
	}
	
	/**
	 * Interface between adapter and its parent. This receives 
	 * the event sent by this adapter and communicates to its parent,
	 * this is done by implementing this interface and creating object
	 * of it.
	 */
	public interface OneInboxSurveyAnswerInterface
	{
		/**
		 * This method is used as the callback between the 
		 * adapter and its parent callback.
		 * 
		 * @param isSelected 
		 */
		public void hasUserSelectedAnswer(boolean isSelected);
		/**
		 * position is the answer's index in the array given to the adapter.
		 */
		public void checkQuestionTypeDisplayed(int position, boolean isSelected);
	}

}
