package com.kushkumardhawan.locationmanager.configuration;

/*
 * Stand-in for the LocationManager library, which no package registry serves. Written for this
 * app from its callers; only what the app calls. The location itself comes from the device through
 * Android's LocationManager.
 */

public class Configurations {
    public static LocationConfiguration defaultConfiguration(String rationalMessage, String gpsMessage) {
        return new LocationConfiguration(rationalMessage, gpsMessage);
    }
}
