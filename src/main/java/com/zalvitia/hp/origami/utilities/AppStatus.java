/*
 * Reports whether the device has a connected network right now, through one shared instance that
 * keeps the application context of whichever caller asked last.
 */
package com.zalvitia.hp.origami.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a connected network. */
public class AppStatus {
    private static final AppStatus instance = new AppStatus();
    private Context context;

    public static AppStatus getInstance(Context context) {
        // Each call replaces the stored context, and taking the application context keeps the
        // static instance from holding on to an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Gives false when the connectivity service is missing or no network is active.
        return info != null && info.isConnected();
    }
}
