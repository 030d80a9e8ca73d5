package com.kushkumardhawan.locationmanager;

/*
 * Stand-in for the LocationManager library, which no package registry serves. Written for this
 * app from its callers; only what the app calls. The location itself comes from the device through
 * Android's LocationManager.
 */

/** The state of a location request. */
public class LocationManager {
    public boolean waiting;

    public boolean isWaitingForLocation() {
        return waiting;
    }

    public boolean isAnyDialogShowing() {
        return false;
    }
}
