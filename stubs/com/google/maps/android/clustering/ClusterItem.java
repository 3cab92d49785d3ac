// Stand-in for the maps-utils ClusterItem (com.google.maps.android.clustering, pre-0.5 API: position only).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
