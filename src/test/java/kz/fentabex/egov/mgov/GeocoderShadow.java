package kz.fentabex.egov.mgov;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.Geocoding;

/** Robolectric's Geocoder for the start and the tests (robolectric.properties): the two lookups that the app makes go to the geocoding stand-in. */
@Implements(Geocoder.class)
public class GeocoderShadow {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return Geocoding.near(latitude, longitude, maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return Geocoding.named(locationName);
    }
}
