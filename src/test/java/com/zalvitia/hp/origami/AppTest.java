package com.zalvitia.hp.origami;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zalvitia.hp.origami.stub.Backend;
import com.zalvitia.hp.origami.utilities.Preferences;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Runs the screens under Robolectric against the stand-in backend, started in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend();
            System.setProperty("origami.server", "http://127.0.0.1:" + backend.start(0));
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a dialog of CustomDialog and gives its text. */
    static String dialogText() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_result)).getText().toString();
    }

    /** Signs in as the doctor of the stand-in's data, as LoginScreen does. */
    static void signIn() {
        Preferences preferences = Preferences.getInstance();
        preferences.userId = 1;
        preferences.userName = "doctor";
        preferences.roleId = 1;
        preferences.clientID = 1;
        preferences.isLoggedIn = true;
        preferences.savePreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
