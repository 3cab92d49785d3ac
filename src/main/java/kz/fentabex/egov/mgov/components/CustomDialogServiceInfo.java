/*
 * Shows a full-screen info page for one catalog service, with its name, a white group icon and its
 * HTML description rendered in a WebView. The service is fixed at construction, either looked up
 * by id through ServiceListManager or passed in directly. All views are bound in onCreate, which
 * dereferences the service, so a service must be set by the time the dialog is shown.
 */
package kz.fentabex.egov.mgov.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class CustomDialogServiceInfo extends Dialog implements View.OnClickListener {

    private ImageView mServiceImageView;
    private ImageView mCloseDialog;
    private WebView mWebView;
    private TextView mServiceName;
    private CatalogService mService;


    public CustomDialogServiceInfo(Context context, String id) {
        super(context, R.style.MGOV_service_info_dialog);

        // The lookup happens in the constructor; onCreate then needs a service to exist for this
        // id.
        mService = ServiceListManager.getInstance(getContext())
                .getServiceById(id);
    }

    public CustomDialogServiceInfo(Context context, CatalogService service) {
        super(context, R.style.MGOV_service_info_dialog);
        mService = service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_service_info_dialog);
        // The MGOV_service_info_dialog theme together with MATCH_PARENT on both axes makes the
        // dialog fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mServiceImageView = (ImageView) findViewById(R.id.imageViewServiceImage);
        mCloseDialog = (ImageView) findViewById(R.id.imageViewCloseDialog);
        mServiceName = (TextView) findViewById(R.id.textViewServiceName);
        mWebView = (WebView) findViewById(R.id.webViewServiceInfo);

        String data = mService.getHTMLText(getContext()).toString();
        // Loaded with a null base URL so the markup is taken as is rather than URL-decoded. The
        // charset is passed as the encoding.
        mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mCloseDialog.setOnClickListener(this);
        mServiceName.setText(mService.getName().toString());
        // The ENBEK service takes the icon of group 4 from the manager instead of its own
        // section's group.
        if (mService.getId().equals(ServicePrefixEnum.ENBEK.get())) {
            mServiceImageView.setImageResource(ServiceListManager.getInstance(getContext()).getServiceGroupById(4).getWhiteIcon(getContext()));
        } else {
            mServiceImageView.setImageResource(mService.getServiceGroupSection().getGroup().getWhiteIcon(getContext()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close image registers this listener, so any other id is ignored.
        switch (v.getId()) {
            case R.id.imageViewCloseDialog :
                dismiss();
                break;
        }
    }
}
