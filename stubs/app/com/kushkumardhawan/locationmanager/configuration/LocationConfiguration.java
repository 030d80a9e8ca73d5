package com.kushkumardhawan.locationmanager.configuration;

/*
 * Stand-in for the LocationManager library, which no package registry serves. Written for this
 * app from its callers; only what the app calls. The location itself comes from the device through
 * Android's LocationManager.
 */

/** What to tell the user when the permission is missing or the GPS is off. */
public class LocationConfiguration {
    final String rationalMessage;
    final String gpsMessage;

    LocationConfiguration(String rationalMessage, String gpsMessage) {
        this.rationalMessage = rationalMessage;
        this.gpsMessage = gpsMessage;
    }
}
