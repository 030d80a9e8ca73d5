/*
 * Adapts location callbacks into calls on a SampleView. Each fix is appended to the view's text as
 * "lat, lng" on its own line. A failure replaces the text with a sentence, and a change of process
 * type updates the progress message. The view is held until destroy clears it. After that every
 * callback returns at once, so callbacks that arrive after the screen is gone touch nothing.
 */
package com.zalvitia.hp.origami.utilities;

import android.location.Location;

import com.kushkumardhawan.locationmanager.base.LocationBaseActivity;

/**
 * Turns the location callbacks of the registration screens into the text they keep ("lat, lng")
 * or a failure sentence, and drives their progress text.
 */
public class SamplePresenter {

    public interface SampleView {
        String getText();

        void setText(String text);

        void updateProgress(String text);

        void dismissProgress();
    }

    private SampleView sampleView;

    public SamplePresenter(SampleView sampleView) {
        this.sampleView = sampleView;
    }

    public void onLocationChanged(Location location) {
        if (sampleView == null) return;
        sampleView.dismissProgress();
        // Appends rather than replaces. For example, empty text followed by a fix at 28.6, 77.2
        // gives "28.6, 77.2\n", and a second fix adds a second line.
        sampleView.setText(sampleView.getText() + location.getLatitude() + ", " + location.getLongitude() + "\n");
    }

    public void onLocationFailed(int failType) {
        if (sampleView == null) return;
        sampleView.dismissProgress();
        // Every fail type other than a denied permission gets the same sentence.
        sampleView.setText(failType == LocationBaseActivity.FAILED_PERMISSION_DENIED
                ? "Couldn't get location, because the location permission was denied."
                : "Couldn't get location: no location is known yet.");
    }

    public void onProcessTypeChanged(int processType) {
        if (sampleView == null) return;
        // Any process type other than GPS is reported as the network provider.
        sampleView.updateProgress(processType == LocationBaseActivity.PROCESS_GPS
                ? "Getting Location from GPS..." : "Getting Location from Network Provider...");
    }

    public void destroy() {
        sampleView = null;
    }
}
