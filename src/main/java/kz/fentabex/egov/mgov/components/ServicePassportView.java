/*
 * Shows the passport of a single government service: a progress view while data loads, then a
 * scrolling panel with the title, authority, recipients, link, description, delivery places, cost,
 * terms, result form and full title. The host sets the service code and calls
 * requestServiceInfoAndDisplay. The CMS response is posted back to the view and written into the
 * text views by setServiceInfo; a failure reports onPassportNotFound to the listener instead. The
 * mode decides which of the three bottom buttons is visible, but an unavailable service overrides
 * that and shows the open-in-eGov button. Close and OK clicks both become onExitClicked.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.logic.CMSData;
import kz.fentabex.egov.mgov.model.ServiceInfo;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class ServicePassportView extends FrameLayout implements View.OnClickListener {


    /**
     * These are the values setDisplayedChild accepts; any other value leaves both the scroll view
     * and the progress view as they are.
     */
    private final int VIEW_CONTENT = 1;
    private final int VIEW_PROGRESS = 0;

    private ScrollView scrollView;
    private View progressView;
    private String serviceCode;
    private Button okButton;
    private Button openInEgovButton;
    private Button orderServiceButton;
    private ServiceInfo serviceInfo;
    private ImageView imageViewCloseDialog;
    private LinearLayout layoutRecipients;
    private LinearLayout deliveryText;
    private ImageView iconRecipients;
    private OnServiceInfoListener onServiceInfoListener;
    /**
     * Defaults to IMPLEMENTED, so a view that never gets setMode shows only the OK button.
     */
    private MODE mode = MODE.IMPLEMENTED;

    private TextView mServiceName;
    private TextView authority;
    private TextView serviceUnavailable;
    private TextView serviceLink;
    private TextView description;
    private TextView cost;
    private TextView terms;
    private TextView form;
    private TextView fullName;

    /**
     * Host callbacks; every call site checks for a null listener, so events are dropped while none
     * is set.
     */
    public static interface OnServiceInfoListener {
        public void onPassportNotFound();
        public void onExitClicked();
    }

    public enum MODE {IMPLEMENTED, NOT_IMPLEMENTED, REQUIRES_LOGIN}

    public ServicePassportView(Context context) {
        super(context);
        initView();
    }

    public ServicePassportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors run this, so the layout, view lookups and click wiring exist before any
     * setter is called; setters that touch buttons depend on this.
     */
    private void initView() {
        //инфлейтим содержимое в себя
        View v = inflate(getContext(), R.layout.view_service_passport, null);
        addView(v);
        progressView = v.findViewById(R.id.progressView);
        //находим вьюхи
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        imageViewCloseDialog = (ImageView) v.findViewById(R.id.imageViewCloseDialog);

        mServiceName = (TextView) v.findViewById(R.id.textViewServiceName);
        serviceUnavailable = (TextView) v.findViewById(R.id.textViewServiceError);
        authority = (TextView) v.findViewById(R.id.service_info_authority_text);
        layoutRecipients = (LinearLayout) v.findViewById(R.id.service_info_recipients_layout);
        serviceLink = (TextView) v.findViewById(R.id.service_info_link_text);
        description = (TextView) v.findViewById(R.id.service_info_description_text);
        deliveryText = (LinearLayout) v.findViewById(R.id.service_info_delivery_text);
        cost = (TextView) v.findViewById(R.id.service_info_cost_text);
        terms = (TextView) v.findViewById(R.id.service_info_terms_text);
        form = (TextView) v.findViewById(R.id.service_info_form_text);
        fullName = (TextView) v.findViewById(R.id.service_info_full_name_text);
        okButton = (Button) v.findViewById(R.id.service_info_ok_button);
        openInEgovButton = (Button) v.findViewById(R.id.service_info_open_in_egov_button);
        orderServiceButton = (Button) v.findViewById(R.id.service_info_order_service_button);

        // All four clickable views route to onClick, which tells them apart by view id.
        imageViewCloseDialog.setOnClickListener(this);
        okButton.setOnClickListener(this);
        openInEgovButton.setOnClickListener(this);
        orderServiceButton.setOnClickListener(this);

        // Applies the default mode's button visibility, then starts on the progress view until
        // data or an error arrives.
        updateMode();

        setDisplayedChild(VIEW_PROGRESS);
    }

    /**
     * Exactly one of the three action buttons ends up visible for each mode.
     */
    private void updateMode() {
        switch(mode) {
            case IMPLEMENTED:
                okButton.setVisibility(View.VISIBLE);
                openInEgovButton.setVisibility(View.GONE);
                orderServiceButton.setVisibility(View.GONE);
                break;
            case NOT_IMPLEMENTED:
                okButton.setVisibility(View.GONE);
                openInEgovButton.setVisibility(View.VISIBLE);
                orderServiceButton.setVisibility(View.GONE);
                break;
            case REQUIRES_LOGIN:
                okButton.setVisibility(View.GONE);
                openInEgovButton.setVisibility(View.GONE);
                orderServiceButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Switches to the content panel first, so even a partial record replaces the spinner.
     */
    public void setServiceInfo(ServiceInfo serviceInfo) {
        setDisplayedChild(VIEW_CONTENT);
        this.serviceInfo = serviceInfo;
        if (serviceInfo.title != null) mServiceName.setText(serviceInfo.title);
        if (serviceInfo.authority != null) authority.setText(serviceInfo.authority.title);
        // Availability wins over the mode: an unavailable service shows the error text and only
        // the open-in-eGov button, whatever setMode chose.
        if (!serviceInfo.isAvailable()) {
            serviceUnavailable.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            openInEgovButton.setVisibility(View.VISIBLE);
            orderServiceButton.setVisibility(View.GONE);
        }

        // Rows are numbered from one, so recipients titled A and B become "1. A" and "2. B". Each
        // row is inflated with a null parent and appended to the container.
        if(serviceInfo.recipients!=null){
            for (int i = 0; i < serviceInfo.recipients.length; i++) {
                TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.row_textview, null);
                row.setText((i+1) + ". " + serviceInfo.recipients[i].title);
                layoutRecipients.addView(row);
            }
        }

        serviceLink.setText(serviceInfo.url);
        description.setText(Html.fromHtml(serviceInfo.mobileDescription));

        if(serviceInfo != null && serviceInfo.places != null && serviceInfo.places.length!=0){
            for (int i = 0; i < serviceInfo.places.length; i++) {
                TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.row_textview, null);
                row.setText((i+1) + ". " + serviceInfo.places[i].title);
                deliveryText.addView(row);
            }
        }

        cost.setText(serviceInfo.priceText);
        terms.setText(serviceInfo.receiptDurationText);
        form.setText(serviceInfo.serviceResultText);
        fullName.setText(serviceInfo.fullTitle);
    }

    /**
     * The close icon and the OK button end the same way. The open button launches an ACTION_VIEW
     * intent on the service URL, or shows a toast if no record has been set yet. Order-button
     * clicks land here but match no branch, so they do nothing until
     * setOnOrderServiceButtonClickListener replaces its listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == imageViewCloseDialog.getId()) {
            if (onServiceInfoListener != null) onServiceInfoListener.onExitClicked();
        } else if (v.getId() == okButton.getId()) {
            if (onServiceInfoListener != null) onServiceInfoListener.onExitClicked();
        } else if (v.getId() == openInEgovButton.getId()) {
            if (serviceInfo != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceInfo.url));
                getContext().startActivity(i);
            } else {
                Toast.makeText(getContext(), "passport not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must be called before requestServiceInfoAndDisplay, which sends whatever code is stored at
     * that moment.
     */
    public void setServiceCode(String code) {
        this.serviceCode = code;
    }

    /**
     * Both callbacks re-post their work with post, so the view is updated through its own message
     * queue whichever thread Volley delivers on.
     */
    public void requestServiceInfoAndDisplay() {
        //считываем локал и отправляем запрос
        setDisplayedChild(VIEW_PROGRESS);
        CMSData.getServiceInfo(getContext(), SharedPreferencesUtils.getLanguage(getContext()), serviceCode,
                new Response.Listener<ServiceInfo>() {
                    @Override
                    public void onResponse(final ServiceInfo serviceInfo) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setServiceInfo(serviceInfo);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the content panel is revealed without new data, and the host
                        // decides what to do through onPassportNotFound.
                        setDisplayedChild(VIEW_CONTENT);
                        if (onServiceInfoListener != null) onServiceInfoListener.onPassportNotFound();
                    }
                });
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden icon gives up its space in the layout.
     */
    public void setExitButtonVisibility(boolean visible) {
        if (visible) {
            imageViewCloseDialog.setVisibility(VISIBLE);
        } else {
            imageViewCloseDialog.setVisibility(GONE);
        }
    }

    public void setDisplayedChild(int child) {
        if (child == VIEW_CONTENT) {
            scrollView.setVisibility(VISIBLE);
            progressView.setVisibility(GONE);
        } else if (child == VIEW_PROGRESS) {
            // The scroll view is made INVISIBLE, not GONE, so it keeps its layout space while the
            // progress view is shown.
            scrollView.setVisibility(INVISIBLE);
            progressView.setVisibility(VISIBLE);
        }
    }

    public void setOnServiceInfoListener(OnServiceInfoListener onServiceInfoListener) {
        this.onServiceInfoListener = onServiceInfoListener;
    }

    /**
     * Reapplies button visibility at once; a later setServiceInfo for an unavailable service still
     * overrides it.
     */
    public void setMode(MODE mode) {
        this.mode = mode;
        updateMode();
    }

    /**
     * Replaces the listener set in initView, so order clicks go to the host instead of onClick.
     */
    public void setOnOrderServiceButtonClickListener(OnClickListener onClickListener) {
        orderServiceButton.setOnClickListener(onClickListener);
    }
}
