// Stand-in for the Maps BitmapDescriptor (com.google.android.gms.maps.model): the marker image; the stand-in map draws none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
