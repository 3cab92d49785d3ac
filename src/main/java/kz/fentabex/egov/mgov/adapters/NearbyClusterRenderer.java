/*
 * Renders single map places for a Google Maps cluster manager, titling each marker with the
 * place's display name and choosing its icon. A place whose search key names a PNG in the app's
 * internal files directory gets that image as its icon. Otherwise it gets the default pin, which
 * is decoded once in the constructor.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.io.File;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Place;

public class NearbyClusterRenderer extends DefaultClusterRenderer<Place> {
    private Context mContext;
    private Bitmap bitmap;

    public NearbyClusterRenderer(Context context, GoogleMap map, ClusterManager<Place> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        // Decoded once here and shared by every marker that falls back to the default pin.
        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_pin_map_default);
    }

    @Override
    protected void onBeforeClusterItemRendered(Place place, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(place, markerOptions);
        markerOptions.title(place.getDisplayName());
        // Without a search key there is no file name to look up, so the default pin is used and no
        // snippet is set.
        if (place.getSearchKey() != null) {
            markerOptions.snippet(place.getSearchKey());
            // E.g. a search key "Bank" looks for "bank.png" directly inside the files directory.
            String pathToImage = place.getSearchKey().toLowerCase() + ".png";

            File filesDir = mContext.getFilesDir();
            File imageFile = new File(filesDir, pathToImage);
            if (imageFile.exists()) {
                // fromFile takes a file name in internal storage, so the bare name is passed
                // rather than the full path checked above.
                markerOptions.icon(BitmapDescriptorFactory.fromFile(pathToImage));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
    }
}
