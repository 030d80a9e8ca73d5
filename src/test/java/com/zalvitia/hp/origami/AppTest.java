package com.zalvitia.hp.origami;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.os.Looper;
import android.widget.TextView;

import com.zalvitia.hp.origami.Modals.AgeTypesPojo;
import com.zalvitia.hp.origami.Modals.GenderPojo;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Presentation.MultiSelectSpinner;
import com.zalvitia.hp.origami.stub.Backend;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.Preferences;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the step with the server setting pointed at a port where nothing listens. */
    static void withServerDown(Runnable step) throws Exception {
        String server = System.getProperty("origami.server");
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty("origami.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            step.run();
        } finally {
            System.setProperty("origami.server", server);
        }
    }

    /** Opens the screen with its requests held, then sends them last first, so their replies come in the other order. */
    static <T extends android.app.Activity> T withRepliesReversed(java.util.function.Supplier<T> open) {
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        T screen = open.get();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        java.util.Collections.reverse(held);
        held.forEach(Runnable::run);
        return screen;
    }

    /** FileProvider keeps the files folder of the first test in a static cache; each test has its own. */
    static void clearFileProviderCache() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Waits until the spinner has laid out its selection and told its listener. */
    static void waitForSelection(android.widget.Spinner spinner) {
        waitFor(() -> spinner.getSelectedView() != null);
        waitFor(() -> true);
    }

    /** Waits for a dialog of CustomDialog, closes it and gives its text. */
    static String dialogText() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.dialog_result)).getText().toString();
    }

    /** Registers a patient in the stand-in backend and gives it as the screens pass it on. */
    static PatientsGeneric seedPatient(String name, long mobile) throws Exception {
        String body = EncryptDecrypt.encrypt(new JSONObject().put("patientName", name).put("gender", "1")
                .put("patientAge", "40").put("patientAgeType", "1").put("patientMobile", Long.toString(mobile))
                .put("address", "12 Park Road").put("careOf", "Self").toString());
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("origami.server") + "/savePatientGeneric").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        PatientsGeneric patient = new PatientsGeneric();
        patient.setPatientId(reply.getLong("data"));
        patient.setPatientName(name);
        patient.setPatientMobile(mobile);
        patient.setPatientAge("40");
        GenderPojo gender = new GenderPojo();
        gender.setGenderName("Male");
        patient.setGender(gender);
        AgeTypesPojo age = new AgeTypesPojo();
        age.setAgeName("Years");
        patient.setAgeId(age);
        return patient;
    }

    /** Opens the registration form and fills its required fields. */
    static android.app.Activity fill(Class<? extends android.app.Activity> screen, String name, String mobile) {
        android.app.Activity form = Robolectric.buildActivity(screen).setup().get();
        for (int spinner : new int[]{R.id.genderSpinner, R.id.ageTypeSpinner, R.id.bloodGroupSpinner}) {
            Spinner view = form.findViewById(spinner);
            waitFor(() -> view.getAdapter() != null);
            waitForSelection(view);
        }
        ((EditText) form.findViewById(R.id.firstName)).setText(name);
        ((EditText) form.findViewById(R.id.age)).setText("34");
        ((EditText) form.findViewById(R.id.mobileNumber)).setText(mobile);
        return form;
    }

    /** Fills the registration form and answers its dialogs; gives the screen Yes opened. */
    static Intent register(Class<? extends android.app.Activity> screen, String name, String mobile) {
        android.app.Activity form = fill(screen, name, mobile);
        form.findViewById(R.id.proceedBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(form::isFinishing);
        return shadowOf(form).getNextStartedActivity();
    }

    /** Clicks a button of the app's latest AlertDialog (androidx). */
    static void answer(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static ListView search(Class<? extends android.app.Activity> screen, int mode, String text) {
        android.app.Activity search = Robolectric.buildActivity(screen).setup().get();
        ((RadioButton) search.findViewById(mode)).setChecked(true);
        if (mode == R.id.radioTags) {
            chooseFirstTag(search, R.id.tagSelector);
        } else {
            ((EditText) search.findViewById(mode == R.id.radioMobile ? R.id.mobileNumber : R.id.name_patient)).setText(text);
        }
        search.findViewById(R.id.searchBtn).performClick();
        return search.findViewById(R.id.listView);
    }

    /** Tags the patient "Diabetes" in the stand-in and says whether the screen's search by that tag lists them. */
    static boolean foundByTag(Class<? extends android.app.Activity> screen, PatientsGeneric patient) {
        backend.patients.get((int) patient.getPatientId() - 1).getAsJsonObject().addProperty("tags", "Diabetes, ");
        ListView byTag = search(screen, R.id.radioTags, null);
        waitFor(() -> byTag.getAdapter() != null);
        for (int i = 0; i < byTag.getAdapter().getCount(); i++) {
            if (((PatientsGeneric) byTag.getAdapter().getItem(i)).getPatientName().equals(patient.getPatientName())) return true;
        }
        return false;
    }

    /** Ticks the first tag of the screen's tag selector and picks 15-01-2027 as the follow-up date. */
    static void chooseFirstTagAndDate(android.app.Activity screen) {
        chooseFirstTag(screen, R.id.tagsSelection);
        screen.findViewById(R.id.tvFollowUpDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void chooseFirstTag(android.app.Activity screen, int selector) {
        MultiSelectSpinner<?> tags = screen.findViewById(selector);
        waitFor(() -> {
            tags.performClick();
            boolean loaded = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.resultListView)).getCount() > 0;
            if (!loaded) ShadowDialog.getLatestDialog().dismiss();
            return loaded;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        shadowOf((ListView) picker.findViewById(R.id.resultListView)).performItemClick(0);
        picker.findViewById(R.id.btnSelect).performClick();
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
