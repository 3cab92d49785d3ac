// Stand-in for the Maps GoogleMap (com.google.android.gms.maps): keeps the camera, markers and lines it is given; draws no
// map, only each marker as a view labelled with its title (a tap on it taps the marker), its open info window after it.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>() {
        @Override
        public boolean remove(Object marker) {
            boolean removed = super.remove(marker);
            draw();
            return removed;
        }
    };
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private Marker infoWindowMarker;
    private ViewGroup view;

    GoogleMap() {
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, Math.max(2f, Math.min(21f, update.zoom)));
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    /**
     * Jumps at once and calls the camera listener before returning, where the real map animates
     * over time first.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Only stores the flag, with no permission check; the real map throws SecurityException when
     * location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        draw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** A tap on the marker: unless the listener takes it, the marker's info window opens. */
    public void performMarkerClick(Marker marker) {
        // When the listener returns false, the real map also centers the camera on the marker;
        // this stub leaves the camera where it is.
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        // With no adapter, or with both adapter methods returning null, no window opens here,
        // where the real map shows its default window with title and snippet.
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null && infoWindowAdapter != null) infoWindow = infoWindowAdapter.getInfoContents(marker);
        infoWindowMarker = marker;
        draw();
    }

    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    /** The map fragment's view, which the markers are drawn into. */
    void setView(ViewGroup view) {
        this.view = view;
        draw();
    }

    private void draw() {
        if (view == null) return;
        view.removeAllViews();
        for (Marker marker : markers) {
            TextView label = new TextView(view.getContext());
            label.setText(marker.getTitle());
            label.setPadding(16, 16, 16, 16);
            label.setOnClickListener(v -> performMarkerClick(marker));
            view.addView(label);
            if (marker == infoWindowMarker && infoWindow != null) {
                setOnClickListenerOnAll(infoWindow, v -> performInfoWindowClick(marker));
                view.addView(infoWindow);
            }
        }
    }

    /** The info window is one picture on a real map: a tap anywhere on it is a tap on the window. */
    private static void setOnClickListenerOnAll(View v, View.OnClickListener listener) {
        v.setOnClickListener(listener);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) setOnClickListenerOnAll(((ViewGroup) v).getChildAt(i), listener);
    }
}
