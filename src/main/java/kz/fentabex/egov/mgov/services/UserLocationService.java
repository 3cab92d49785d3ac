/*
 * Started service that stores the device's latest position as JSON in shared preferences. On
 * creation it subscribes to both the GPS and network providers, asking for updates at most every
 * five minutes and after at least ten metres of movement. Each fix overwrites the saved value,
 * whichever provider sent it. onStartCommand returns START_STICKY so the system recreates the
 * service after killing it, and onDestroy unsubscribes.
 */
package kz.fentabex.egov.mgov.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;

import kz.fentabex.egov.mgov.model.LocationDate;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class UserLocationService extends Service implements LocationListener {

    /**
     * 5 * 60 * 1000 = 300000 ms. Both this and MINIMUM_DISTANCE (metres) are minimums passed to
     * the location manager.
     */
    public static final long LOCATION_UPDATE_TIME = 5 * 60 * 1000;
    public static final float MINIMUM_DISTANCE = 10;

    private LocationManager mLocationManager;

    private Location mLastLocation;

    public UserLocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Clears any earlier registration of this listener before registering again.
        mLocationManager.removeUpdates(this);
        // requestLocationUpdates throws SecurityException if the location permission has not been
        // granted.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_TIME, MINIMUM_DISTANCE, this);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TIME, MINIMUM_DISTANCE, this);
        Log.e("UserLocationService", "started");
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(this);
        super.onDestroy();
        Log.e("UserLocationService", "destroied");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only latitude and longitude are persisted; accuracy, time and provider of the fix are
        // dropped.
        mLastLocation = location;
        LocationDate locationDate = new LocationDate();
        locationDate.latitude = location.getLatitude();
        locationDate.longitude = location.getLongitude();
        // The Gson JSON string replaces the previously stored location each time.
        SharedPreferencesUtils.setLocationDate(this, new Gson().toJson(locationDate));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
