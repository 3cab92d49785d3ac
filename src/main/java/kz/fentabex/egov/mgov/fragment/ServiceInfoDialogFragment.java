/*
 * A dialog that shows a ServiceInfo passed as a serialized argument: title, authority, numbered
 * recipients and delivery places, HTML description, link, cost, terms, result form and full title.
 * It must be created through newInstance, because onCreate reads the info from the arguments
 * without a null check. For an unavailable service it shows the error text, hides OK and shows a
 * button that opens the service URL. The close icon and OK both dismiss.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.ServiceInfo;

public class ServiceInfoDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the serialized ServiceInfo and from which
     * onCreate reads it back.
     */
    public static final String DATA_SERVICE_INFO = "DATA_SERVICE_INFO";
    private ViewFlipper viewFlipper;
    private ImageView imageViewCloseDialog;
    private TextView mServiceName;
    private TextView serviceUnavailable;
    private TextView authority;
    private LinearLayout layoutRecipients;
    private TextView serviceLink;
    private TextView description;
    private LinearLayout deliveryText;
    private TextView cost;
    private TextView terms;
    private TextView form;
    private TextView fullName;
    private Button okButton;
    private Button openInEgovButton;
    private ServiceInfo serviceInfo;
    private ImageView iconRecipients;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        serviceInfo = (ServiceInfo)arguments.getSerializable(DATA_SERVICE_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_info_dialog, container, false);
        Dialog dialog = getDialog();
        // Done here because a window feature must be requested before the dialog's content is set;
        // requestFeature throws once content exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        imageViewCloseDialog = (ImageView) rootView.findViewById(R.id.imageViewCloseDialog);
        mServiceName = (TextView) rootView.findViewById(R.id.textViewServiceName);
        serviceUnavailable = (TextView) rootView.findViewById(R.id.textViewServiceError);
        authority = (TextView) rootView.findViewById(R.id.service_info_authority_text);

        layoutRecipients = (LinearLayout) rootView.findViewById(R.id.service_info_recipients_layout);

        serviceLink = (TextView) rootView.findViewById(R.id.service_info_link_text);
        description = (TextView) rootView.findViewById(R.id.service_info_description_text);
        deliveryText = (LinearLayout) rootView.findViewById(R.id.service_info_delivery_text);
        cost = (TextView) rootView.findViewById(R.id.service_info_cost_text);
        terms = (TextView) rootView.findViewById(R.id.service_info_terms_text);
        form = (TextView) rootView.findViewById(R.id.service_info_form_text);
        fullName = (TextView) rootView.findViewById(R.id.service_info_full_name_text);
        okButton = (Button) rootView.findViewById(R.id.service_info_ok_button);
        openInEgovButton = (Button) rootView.findViewById(R.id.service_info_open_in_egov_button);
        imageViewCloseDialog.setOnClickListener(this);
        okButton.setOnClickListener(this);
        openInEgovButton.setOnClickListener(this);
        mServiceName.setText(serviceInfo.title);
        authority.setText(serviceInfo.authority.title);
        // Only the unavailable case changes visibility, so for an available service the layout's
        // own defaults decide what is shown.
        if (!serviceInfo.isAvailable()) {
            serviceUnavailable.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            openInEgovButton.setVisibility(View.VISIBLE);
        }
        // Each recipient gets its own row numbered from 1; for example, three recipients give the
        // prefixes "1. ", "2. " and "3. ". An empty array leaves the layout empty.
        for (int i = 0; i < serviceInfo.recipients.length; i++) {
            TextView textView = (TextView) LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.row_textview, null);
            textView.setText((i+1)+". "+serviceInfo.recipients[i].title);
            layoutRecipients.addView(textView);
        }

        serviceLink.setText(serviceInfo.url);
        // Html.fromHtml turns the description's markup into styled text instead of showing the
        // tags.
        description.setText(Html.fromHtml(serviceInfo.mobileDescription));

        // Delivery places are numbered the same way as the recipients.
        for (int i = 0; i < serviceInfo.places.length; i++) {
            TextView textView = (TextView) LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.row_textview, null);
            textView.setText((i+1)+". "+serviceInfo.places[i].title);
            deliveryText.addView(textView);
        }

        cost.setText(serviceInfo.priceText);
        terms.setText(serviceInfo.receiptDurationText);
        form.setText(serviceInfo.serviceResultText);
        fullName.setText(serviceInfo.fullTitle);
        return rootView;
    }

    public static ServiceInfoDialogFragment newInstance(ServiceInfo serviceInfo) {
        ServiceInfoDialogFragment fragment = new ServiceInfoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATA_SERVICE_INFO, serviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id; the close icon and OK act alike.
        if (v.getId() == imageViewCloseDialog.getId()) {
            dismiss();
        } else if (v.getId() == okButton.getId()) {
            dismiss();
        } else if (v.getId() == openInEgovButton.getId()) {
            // Hands the service URL to any app that handles ACTION_VIEW; the dialog stays open
            // behind it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceInfo.url));
            startActivity(browserIntent);
        }
    }
}
