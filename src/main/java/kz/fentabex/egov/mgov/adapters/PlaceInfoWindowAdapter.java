/*
 * Builds the custom balloon a Google map shows for a tapped marker. The marker title always
 * becomes the heading. A snippet, when present, names a balloon image kept in the app's internal
 * files directory and makes the image, separator and textViewGreaterThan views visible. Without a
 * snippet those views are removed.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

import kz.fentabex.egov.mgov.R;

public class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public PlaceInfoWindowAdapter(LayoutInflater layoutInflater, Context context) {
        mLayoutInflater = layoutInflater;
        mContext        = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflated with no parent because the map hosts the returned window, and a new view is
        // built on each call.
        View v = mLayoutInflater.inflate(R.layout.nearby_item_balloon, null);
        ImageView imageView = (ImageView)v.findViewById(R.id.imageViewPlaceImage);
        View separator = v.findViewById(R.id.separator);
        TextView textView = (TextView)v.findViewById(R.id.textViewGreaterThan);

        if (marker.getSnippet() != null) {
            // The file name is the lower-cased snippet plus a fixed suffix, so snippet "Bank"
            // loads bank_balloon.png.
            String placeImageFileName = marker.getSnippet().toLowerCase() + "_" + "balloon.png";

            Bitmap bitmap = null;
            File imagesFolder = mContext.getFilesDir();
            File placeImg = new File(imagesFolder, placeImageFileName);

            if (placeImg.exists()) {
                bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + placeImageFileName);
            }
            // Falls back to the bundled default balloon when the file is absent or decodeFile
            // returns null for it.
            if (!placeImg.exists() || bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_balloon_map_default);
            }
            imageView.setImageBitmap(bitmap);

            imageView.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

        } else {
            imageView.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        TextView t1 = (TextView) v.findViewById(R.id.textViewPlaceTitle);
        t1.setText(marker.getTitle());

        return v;
    }

    /**
     * The Maps API asks for contents only when getInfoWindow returns null, and getInfoWindow here
     * always returns a view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
