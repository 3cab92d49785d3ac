/*
 * Shows the details of one Place passed in the fragment arguments: its name, address, coordinates
 * and city, plus one tappable row per phone number. onCreateView does all the work. It reads the
 * Place, builds the phone rows from its semicolon-separated phone string, and fills the text
 * views. Tapping a row asks for confirmation and then opens the dialer. For population service
 * centers only, a next button is made visible that starts ServiceSR06Activity with the center's
 * address and code.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ServiceSR06Activity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.model.Place;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * The Place is only read in onCreateView and is then shared with the next-button listener, which
 * needs its address and code after the view is built.
 */
public class NearbyItemFragment extends BaseFragment {

    private Place place;
    private TextView mIdText, mNameText, mAdressText, mLatText, mLongText, mCityText;
    private ButtonWithLoader mNextButton;

    /**
     * The returned fragment has an empty argument bundle, while onCreateView reads a Place under
     * EXTRA_PLACE. A caller must therefore put the Place into getArguments() before the view is
     * created.
     */
    public static NearbyItemFragment newInstance() {
        NearbyItemFragment fragment = new NearbyItemFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nearby_item, container, false);

        place = (Place) getArguments().getSerializable(ExtrasUtils.EXTRA_PLACE);

        mIdText = (TextView) v.findViewById(R.id.id_textView);
        mNameText = (TextView) v.findViewById(R.id.name_textView);
        mAdressText = (TextView) v.findViewById(R.id.address_textView);
        mLatText = (TextView) v.findViewById(R.id.lat_textView);
        mLongText = (TextView) v.findViewById(R.id.long_textView);
        mCityText = (TextView) v.findViewById(R.id.city_textView);

        LinearLayout layout_phone = (LinearLayout) v.findViewById(R.id.layout_phone);
        // Spaces are stripped before splitting, so "8 727 111; 8 701 222" becomes
        // "8727111;8701222" and yields two rows. String.split drops trailing empty parts, so
        // "8727111;" gives one row, but an empty phone string still gives one row with an empty
        // number.
        String[] phones = place.getPhone().replace(" ", "").split(";");
        for(int i = 0; i < phones.length; i++) {
            LinearLayout phone_item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.nearby_item_phone_layout, null, false);
            TextView phone_number_title = (TextView) phone_item.findViewById(R.id.phone_number_title);
            // Rows are numbered from 1, so the second number is titled with the phone title
            // followed by " 2".
            phone_number_title.setText(getString(R.string.title_phone) + " " + String.valueOf(i+1));
            TextView phone_number = (TextView) phone_item.findViewById(R.id.phone_number);
            phone_number.setText(phones[i]);
            phone_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read back from the clicked row's own TextView rather than from
                    // the loop variable, so each row dials exactly the number it displays.
                    final String phone = ((TextView) v.findViewById(R.id.phone_number)).getText().toString();
                    final CustomDialog dialog = new CustomDialog(getActivity(), 1);
                    dialog.setTitle(R.string.title_do_you_wish_to_call);
                    dialog.setMessage(getActivity().getString(R.string.title_do_you_wish_to_call) + " " + phone + "?");
                    dialog.show();
                    dialog.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
            });
            layout_phone.addView(phone_item);
        }

        mNextButton = (ButtonWithLoader) v.findViewById(R.id.next_button);
        // Only this search key makes the button visible. For other places the button keeps the
        // visibility set in the layout, although the click listener below is attached either way.
        if(place.getSearchKey().equals("POPULATIONSERVICECENTERS")) {
            mNextButton.setVisibility(View.VISIBLE);
        }
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serviceSR_06Intent = new Intent(getActivity(), ServiceSR06Activity.class);
                // The title is passed as a string resource id (an int), not as resolved text.
                serviceSR_06Intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, R.string.service_category_13_1_4);
                serviceSR_06Intent.putExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS, place.getDisplayAddress());
                serviceSR_06Intent.putExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE, place.getCode());
                Bundle bundle = new Bundle();
                // The service prefix travels in a nested bundle under EXTRA_ACTIVITY_BUNDLE,
                // separate from the top-level extras.
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_06.get());
                serviceSR_06Intent.putExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE, bundle);
                startActivity(serviceSR_06Intent);
            }
        });

        mIdText.setText(String.valueOf(place.getId()));
        mNameText.setText(place.getDisplayName());
        // A null address hides both the value and its title label, so no empty "address" row
        // appears.
        if(place.getDisplayAddress() == null) {
            mAdressText.setVisibility(View.GONE);
            v.findViewById(R.id.address_textView_title).setVisibility(View.GONE);
        } else {
            mAdressText.setVisibility(View.VISIBLE);
            v.findViewById(R.id.address_textView_title).setVisibility(View.VISIBLE);
            mAdressText.setText(place.getDisplayAddress());
        }
        mLatText.setText(String.valueOf(place.getLatitude()));
        mLongText.setText(String.valueOf(place.getLongitude()));
        mCityText.setText(place.getCity());
        // The id is written first and then hidden together with its label, so it never shows on
        // screen.
        mIdText.setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.label_id_textView)).setVisibility(View.GONE);

        return v;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_button_back);
    }
}
