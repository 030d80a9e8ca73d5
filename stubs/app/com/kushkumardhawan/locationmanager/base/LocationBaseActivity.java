package com.kushkumardhawan.locationmanager.base;

/*
 * Stand-in for the LocationManager library, which no package registry serves. Written for this
 * app from its callers; only what the app calls. The location itself comes from the device through
 * Android's LocationManager.
 */

import android.content.Context;
import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

import com.kushkumardhawan.locationmanager.LocationManager;
import com.kushkumardhawan.locationmanager.configuration.LocationConfiguration;

/**
 * An activity that asks the device for its last known location (GPS, then network) and reports
 * it to onLocationChanged, or the failure to onLocationFailed.
 */
public abstract class LocationBaseActivity extends AppCompatActivity {
    public static final int PROCESS_GPS = 1;
    public static final int PROCESS_NETWORK = 2;
    public static final int FAILED_PERMISSION_DENIED = 1;
    public static final int FAILED_NO_LOCATION = 2;

    private final LocationManager locationManager = new LocationManager();

    public abstract LocationConfiguration getLocationConfiguration();

    public abstract void onLocationChanged(Location location);

    public abstract void onLocationFailed(int type);

    public void onProcessTypeChanged(int processType) {
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public void getLocation() {
        android.location.LocationManager device = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.waiting = true;
        try {
            String[] providers = {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER};
            for (int i = 0; i < providers.length; i++) {
                onProcessTypeChanged(i == 0 ? PROCESS_GPS : PROCESS_NETWORK);
                Location location = device.getLastKnownLocation(providers[i]);
                if (location != null) {
                    locationManager.waiting = false;
                    onLocationChanged(location);
                    return;
                }
            }
            locationManager.waiting = false;
            onLocationFailed(FAILED_NO_LOCATION);
        } catch (SecurityException e) {
            locationManager.waiting = false;
            onLocationFailed(FAILED_PERMISSION_DENIED);
        }
    }
}
