/*
 * Represents one service request in the request-history inbox, with applicant, operator and
 * warrant details and a localized status and service name. For the list it gives a row layout, a
 * fresh view holder, and a colored dot chosen from statusCode. It also gives its id as text and
 * the fixed type tag "requests".
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.SourceSystem;

public class HistoryDetail extends BaseInboxItem {
	
	/**
	 * <p>StatusCode enum.</p>
	 *
	 */
	public enum StatusCode { FINISHED, IN_PROGRESS, PROBLEM, NONE, ATTENTION };
	
	public String operatorIin;
    public String operatorFirstname;
    public String operatorLastname;
    public String operatorPatronymic;
    public String applicantFullname;
    public String applicantIinbin;
    public String warrantFullname;
    public String warrantIinbin;
    public String documentLink;
    public int documentLinkExpiration;
    public MultiLanguageText status;
    public MultiLanguageText statusDetail;
    public MultiLanguageText serviceName;
    public String serviceCode;
    public String number;
    public long date;
    public String processId;
    public String unifiedStatus;
    public int id;
    public SourceSystem sourceSystem;
    public StatusCode statusCode;
    public long createdDate;
    public long modifiedDate;
    
    /**
     * Returns the status text for the context's language through MultiLanguageText; status must be
     * non-null.
     */
    public String getStatus(Context context) {
    	return status.getCurrentLanguageName(context);
    }
    
    /**
     * Same lookup for the service name; serviceName must be non-null.
     */
    public String getServiceName(Context context) {
    	return serviceName.getCurrentLanguageName(context);
    }
    
	@Override
	public int getLayoutID() {
		return R.layout.row_oneinbox_history_of_appeals;
	}

	@Override
	public BaseInboxItemHolder getHolder() {
		// Returns a new, empty holder on each call; the caller fills its views from the inflated
		// row.
		return new HistoryDetailHodler();
	}

	public class HistoryDetailHodler extends BaseInboxItemHolder {
		public ImageView status;
		public TextView one_inbox_title_textview;
		public TextView one_inbox_request_text_textview;
		public TextView one_inbox_date_text_textview;
		public TextView one_inbox_message_textview;
		public TextView one_inbox_source_text_textview;
	}
	
	/**
	 * FINISHED gives green, IN_PROGRESS blue, ATTENTION orange and PROBLEM red. NONE goes through
	 * default and null returns early, so both give gray. The null check is needed because
	 * switching on a null enum throws NullPointerException.
	 */
	public int getDrawableIDByStatus() {
		
		if (statusCode == null)
			return R.drawable.inbox_gray_dot;
		
		switch (statusCode) {
		case FINISHED:
			return R.drawable.inbox_green_dot;
		case IN_PROGRESS:
			return R.drawable.inbox_blue_dot;
		case ATTENTION:
			return R.drawable.inbox_orange_dot;
		case PROBLEM:
			return R.drawable.inbox_red_dot;
		default:
			return R.drawable.inbox_gray_dot;
		}

	}

	@Override
	public String getID() {
		// Gives the numeric id as decimal text; for example, 42 becomes "42".
		return Integer.toString(id);
	}

	@Override
	public String getType() {
		return "requests";
	}
	
	public boolean hasProcessId() {
		// False for both a null and an empty processId.
		return !TextUtils.isEmpty(processId);
	}
	
}
