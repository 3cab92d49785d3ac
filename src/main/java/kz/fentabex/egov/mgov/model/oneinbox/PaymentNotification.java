/*
 * Represents a payment in the payments inbox: applicant names and type, price, currency, service,
 * organization, beneficiary, order and payment system details, and three forms of status. For the
 * list it supplies the payment row layout, a new empty holder on each call, a colored dot from
 * unifiedStatus, the id as text and the type tag "payments". getApplicantFullName joins the name
 * parts for display.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import android.widget.ImageView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.MultiLanguageText;
import kz.fentabex.egov.mgov.model.RequestStatus;

/**
 * <p>PaymentNotification class.</p>
 *
 */
public class PaymentNotification extends BaseInboxItem {

	public int id;
    public long createdDate;
    public long modifiedDate;
    public long date;
    public String applicantIinbin;
    public String applicantType;
    public String applicantFirstName;
    public String applicantMiddleName;
    public String applicantLastName;
    public float price;
    public String serviceCode;
    public MultiLanguageText serviceName;
    public MultiLanguageText organizationName;
    public MultiLanguageText status;
    public String orderNumber;
    public HistoryDetail.StatusCode unifiedStatus;
	public RequestStatus statusCode;
    public MultiLanguageText beneficiaryName;
    public String orderSystemId;
    public MultiLanguageText orderSystemName;
    public String paymentSystemId;
    public MultiLanguageText paymentSystemName;
    public String currency;
    public String orderRequestNumber;

	@Override
	public int getLayoutID() {
		return R.layout.row_oneinbox_payment_history;
	}

	@Override
	public BaseInboxItemHolder getHolder() {
		// Each call returns a new holder with no views set; the caller fills it.
		return new PaymentNotificationHodler();
	}

	public class PaymentNotificationHodler extends BaseInboxItemHolder {
		public TextView one_inbox_title_textview;
		public TextView one_inbox_request_text_textview;
		public TextView one_inbox_date_text_textview;
		public TextView one_inbox_source_text_textview;
        public TextView one_inbox_message_textview;
        public ImageView one_inbox_icon_imageview;
	}

	/**
	 * FINISHED gives green, IN_PROGRESS blue, ATTENTION orange and PROBLEM red. NONE falls to
	 * default and null returns early, so both give gray; the null check is needed because
	 * switching on null throws NullPointerException.
	 */
	public int getDrawableIDByUnifiedStatus() {

		if (unifiedStatus == null)
			return R.drawable.inbox_gray_dot;

		switch (unifiedStatus) {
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
		// For example, id 15 becomes "15".
		return Integer.toString(id);
	}

	@Override
	public String getType() {
		return "payments";
	}

	public String getApplicantFullName() {
		// Adds the middle name and its trailing space only when it is non-null: first "A", middle
		// null and last "C" give "A C", while middle "B" gives "A B C".
		return applicantFirstName + " " + (applicantMiddleName != null ? applicantMiddleName + " " : "") + applicantLastName;
	}

}
