/*
 * Shows the user's real estate records followed by the catalog services of a wrapped
 * CabinetServicesAdapter in one list. Positions below the real estate count are drawn here. Higher
 * positions are shifted down by that count and handed to the services adapter for view, view type
 * and item. A real estate row shows its address in Russian or Kazakh, chosen by the language
 * string resource, and hides the post index, cadastral number and corpus number when they are
 * null. Its map button geocodes the address on a background task and then opens NearbyActivity or
 * shows an error dialog.
 */
package kz.fentabex.egov.mgov.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.NearbyActivity;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.RealEstate;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class RealEstatesAdapter extends BaseAdapter {
    private Context mContext;
    private RealEstate[] mRealEstates;
    private CabinetServicesAdapter mServicesAdapter;
    /**
     * Shared between the map button's click handler, which shows it, and GetAddressTask, which
     * dismisses it once geocoding ends.
     */
    private ProgressDialog mWaitingProgressBar;

    public RealEstatesAdapter(Context c, RealEstate[] realEstates, CabinetServicesAdapter servicesAdapter) {
        mContext        = c;
        // A null array becomes an empty one, so the length arithmetic in the position checks still
        // works.
        mRealEstates    = realEstates == null ? new RealEstate[0] : realEstates;
        mServicesAdapter = servicesAdapter;
    }

    @Override
    public int getCount() {
        // Example: 3 real estates and 5 services give 8 rows. The services adapter must be
        // non-null.
        return mRealEstates.length + mServicesAdapter.getCount();
    }

    public RealEstate getItem(int i) {
        return mRealEstates[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Adds one type for the real estate row on top of the services adapter's own types.
        return mServicesAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 real estates, position 4 maps to services position 1. Lower positions report type
        // 2 for the real estate row.
        if(mRealEstates != null && position > mRealEstates.length - 1){
            return mServicesAdapter.getItemViewType(position - mRealEstates.length);
        }
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Service rows go to the wrapped adapter with the position shifted back, together with the
        // recycled view.
        if(i > mRealEstates.length - 1){
            return mServicesAdapter.getView(i - mRealEstates.length, view, viewGroup);
        }
        RealEstate realEstate = getItem(i);
        RealEstateViewHolder realEstateViewHolder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.row_real_estate, viewGroup, false);

            realEstateViewHolder = new RealEstateViewHolder();
            realEstateViewHolder.addressText = (TextView) view.findViewById(R.id.textViewAddress);
            realEstateViewHolder.showMapButton = (ImageButton) view.findViewById(R.id.show_map_button);

            realEstateViewHolder.addressLabel = (TextView) view.findViewById(R.id.address_label);
            realEstateViewHolder.addressLine = view.findViewById(R.id.address_line);

            realEstateViewHolder.postIndexText =  (TextView) view.findViewById(R.id.textViewPostIndex);
            realEstateViewHolder.postIndexLabel = (TextView) view.findViewById(R.id.post_index_label);
            realEstateViewHolder.postIndexLine = view.findViewById(R.id.post_index_line);

            realEstateViewHolder.cadastralNumberText = (TextView) view.findViewById(R.id.textViewCadastralNumber);
            realEstateViewHolder.cadastralNumberLabel = (TextView) view.findViewById(R.id.cadastral_number_label);
            realEstateViewHolder.cadastralNumberLine = view.findViewById(R.id.cadastral_number_line);

            realEstateViewHolder.corpusNumberText =  (TextView) view.findViewById(R.id.textViewCorpusNumber);
            realEstateViewHolder.corpusNumberLabel = (TextView) view.findViewById(R.id.corpus_number_label);
            realEstateViewHolder.corpusNumberLine = view.findViewById(R.id.corpus_number_line);

            // The tag holds the row position, and the handler reads it at click time instead of
            // capturing i. The listener is attached only once per inflated view, and that view is
            // later reused for other positions.
            realEstateViewHolder.showMapButton.setTag(i);
            final RealEstateViewHolder clickedHolder = realEstateViewHolder;
            realEstateViewHolder.showMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a progress dialog and disables this button so repeated taps don't
                    // start several geocoding tasks. GetAddressTask dismisses the dialog.
                    mWaitingProgressBar = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading_popup));
                    clickedHolder.showMapButton.setEnabled(false);

                    String address = "";
                    // The text to geocode is the street name plus the building number in the UI
                    // language. The address field is used instead when the street name is null or
                    // just ".". Street "Main" with building "10" gives "Main 10".
                    if(mContext.getString(R.string.language).equals("RU")){
                        if(mRealEstates[(int) v.getTag()].streetName.ruText != null && !mRealEstates[(int) v.getTag()].streetName.ruText.equals(".")){
                            address = mRealEstates[(int)v.getTag()].streetName.ruText + " " + mRealEstates[(int)v.getTag()].buildingNumber;
                        } else {
                            address = mRealEstates[(int)v.getTag()].address.ruText + " " + mRealEstates[(int)v.getTag()].buildingNumber;
                        }
                    } else {
                        if(mRealEstates[(int)v.getTag()].streetName.kkText != null && !mRealEstates[(int)v.getTag()].streetName.kkText.equals(".")){
                            address = mRealEstates[(int)v.getTag()].streetName.kkText + " " + mRealEstates[(int)v.getTag()].buildingNumber;
                        } else {
                            address = mRealEstates[(int)v.getTag()].address.kkText + " " + mRealEstates[(int)v.getTag()].buildingNumber;
                        }
                    }
                    new GetAddressTask().execute(address);

                    // Re-enables the button 3000 ms later, whether or not geocoding has finished.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickedHolder.showMapButton.setEnabled(true);
                        }
                    }, 3000);
                }
            });

            view.setTag(realEstateViewHolder);
        } else {
            realEstateViewHolder = (RealEstateViewHolder) view.getTag();
        }
        // Set again on every bind, so a recycled row's button points at the position it now shows.
        realEstateViewHolder.showMapButton.setTag(i);

        // Each call shows or hides a label, its value and its divider line together, depending on
        // whether the field is null.
        hideNullValues(realEstate.postIndex, realEstateViewHolder.postIndexLabel, realEstateViewHolder.postIndexText, realEstateViewHolder.postIndexLine);
        hideNullValues(realEstate.cadastralNumber, realEstateViewHolder.cadastralNumberLabel, realEstateViewHolder.cadastralNumberText, realEstateViewHolder.cadastralNumberLine);
        hideNullValues(realEstate.corpusNumber, realEstateViewHolder.corpusNumberLabel, realEstateViewHolder.corpusNumberText, realEstateViewHolder.corpusNumberLine);

        StringBuilder addressBuilder = new StringBuilder();

        // Builds "address, street, building, flat" from the texts for the UI language. The address
        // label and line are then hidden when the result is empty.
        if(mContext.getString(R.string.language).equals("RU")){
            addressBuilder.append(realEstate.address.ruText);
            addressBuilder.append(", " + realEstate.streetName.ruText);
            addressBuilder.append(", " + realEstate.buildingNumber);
            addressBuilder.append(", " + realEstate.flatNumber);
        } else {
            addressBuilder.append(realEstate.address.kkText);
            addressBuilder.append(", " + realEstate.streetName.kkText);
            addressBuilder.append(", " + realEstate.buildingNumber);
            addressBuilder.append(", " + realEstate.flatNumber);
        }

        realEstateViewHolder.addressText.setText(addressBuilder.toString());

        if(realEstateViewHolder.addressText.getText().equals("")){
            realEstateViewHolder.addressLabel.setVisibility(View.GONE);
            realEstateViewHolder.addressLine.setVisibility(View.GONE);
        }
        return view;

    }

    /**
     * Both branches set visibility, because a recycled row may still carry the hidden state left
     * by another record.
     */
    private void hideNullValues(String valueToCheck, TextView labelView, TextView contentView, View lineView){
        if(valueToCheck == null){
            labelView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            contentView.setText(valueToCheck);
        }
    }

    /**
     * Takes a list position, not a services index: with 3 real estates, position 5 returns service
     * 2.
     */
    public CatalogService getService(int i){
        return mServicesAdapter.getItem(i - mRealEstates.length);
    }

    public boolean isService(int i){
        return !(i <= mRealEstates.length);
    }

    private static class RealEstateViewHolder {
        TextView addressText;
        ImageButton showMapButton;
        TextView addressLabel;
        View addressLine;
        TextView postIndexText;
        TextView postIndexLabel;
        View postIndexLine;
        TextView cadastralNumberText;
        TextView cadastralNumberLabel;
        View cadastralNumberLine;
        TextView corpusNumberText;
        TextView corpusNumberLabel;
        View corpusNumberLine;
    }

    /**
     * Runs the Geocoder off the main thread and yields a latitude and longitude pair, or null when
     * nothing was found.
     */
    private class GetAddressTask extends AsyncTask<String, Void, double[]>{

        /**
         * Set in the background step so the result step can pass the searched text to
         * NearbyActivity as the marker address.
         */
        private String address = "";

        @Override
        protected double[] doInBackground(String... strings) {
            return findCoordinates(strings);
        }

        @Override
        protected void onPostExecute(double[] coords) {
            openNearbyOrShowError(coords);
        }

        protected double[] findCoordinates(String... fullAddresses) {
            double[] latLng = null;
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = null;
            address = fullAddresses[0];
            try {
                // Asks for at most one match. Any exception is treated as an empty result, which
                // leads to the error dialog.
                addresses = geocoder.getFromLocationName(address, 1);
            } catch (Exception e) {
                addresses = null;
            }

            if (null != addresses && addresses.size() > 0) {
                Address _address = addresses.get(0);
                latLng = new double[]{_address.getLatitude(), _address.getLongitude()};
            }
            return latLng;
        }

        /**
         * Runs on the main thread after the lookup, and the progress dialog is dismissed in both
         * the success and error branches.
         */
        protected void openNearbyOrShowError(double[] latLng) {
            if (latLng != null && latLng.length == 2) {
                Intent intent = new Intent(mContext, NearbyActivity.class);
                intent.putExtra(ExtrasUtils.EXTRA_MARKER_ADDRESS, address);
                intent.putExtra(ExtrasUtils.EXTRA_MARKER_LAT_LNG, latLng);
                mContext.startActivity(intent);
            } else {
                GlobalUtils.showErrorDialog(mContext.getString(R.string.address_not_found), mContext);
            }
            mWaitingProgressBar.dismiss();
        }

    }
}
