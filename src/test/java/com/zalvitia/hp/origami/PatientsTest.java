/*
 * Robolectric tests drive the tag screen, patient registration, the search screens and the patient
 * detail screen through their widgets, then assert on the dialog text, field errors and started
 * Intents that result. Inherited helpers such as register, search, seedPatient and dialogText
 * create patients and read back messages, and waitFor holds a step until asynchronous loading has
 * filled an adapter or a field. Several tests chain screens: the Intent one activity starts is
 * passed to Robolectric.buildActivity to open the next. In this way a record saved in one step can
 * be found by search and reopened.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.TagsPojo;
import com.zalvitia.hp.origami.activities.history.PatientDetailActivity;
import com.zalvitia.hp.origami.activities.registration.PatientRegistrationGeneric;
import com.zalvitia.hp.origami.activities.tags.TagsActivity;
import com.zalvitia.hp.origami.activities.view_history.ViewHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Tags, patient registration (sub module 46), patient search and a patient's history. */
public class PatientsTest extends AppTest {

    @Test
    public void tagIsAddedAndRenamed() {
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class).setup().get();
        ListView list = tags.findViewById(R.id.listView);
        // The tag list fills asynchronously, so the test waits for the adapter before typing and
        // saving.
        waitFor(() -> list.getAdapter() != null);
        ((EditText) tags.findViewById(R.id.tag_)).setText("Asthma");
        tags.findViewById(R.id.searchBtn).performClick();
        assertEquals("Tag saved successfully.", dialogText());
        // Four entries means the new tag joined the three already listed, which puts it at index
        // 3, the row the rename below targets.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Calling the long-click listener directly at position 3 opens the rename dialog that
        // getLatestDialog returns next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_result)).setText("Bronchial Asthma");
        rename.findViewById(R.id.dialog_ok).performClick();
        assertEquals("Tag updated successfully.", dialogText());
        // The rename is checked on the adapter item rather than on the dialog, so the list must
        // have been reloaded with the new name.
        waitFor(() -> "Bronchial Asthma".equals(((TagsPojo) list.getAdapter().getItem(3)).getTagName()));
    }

    @Test
    public void registeredPatientIsFoundByMobileNameAndTag() {
        Intent next = register(PatientRegistrationGeneric.class, "Lakshmi Iyer", "9000000401");
        // Registration ends by starting the detail screen in AddHistory mode, with the new patient
        // under patient_object. The same Intent is reused below to open that screen.
        assertEquals(PatientDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AddHistory", next.getStringExtra("screen_tag"));
        PatientsGeneric patient = (PatientsGeneric) next.getSerializableExtra("patient_object");
        assertEquals("Lakshmi Iyer", patient.getPatientName());

        ListView byMobile = search(SearchRecord.class, R.id.radioMobile, "9000000401");
        waitFor(() -> byMobile.getAdapter() != null && byMobile.getAdapter().getCount() == 1);
        // The lower-case term still finds the patient, so name search does not depend on letter
        // case.
        ListView byName = search(SearchRecord.class, R.id.radioName, "lakshmi");
        waitFor(() -> byName.getAdapter() != null && byName.getAdapter().getCount() == 1);

        PatientDetailActivity record = Robolectric.buildActivity(PatientDetailActivity.class, next).setup().get();
        // Tagging this visit is what lets the tag search below return the patient.
        chooseFirstTagAndDate(record);
        record.findViewById(R.id.btnProceed).performClick();
        assertEquals("Saved successfully.", dialogText());
        // No search text is given because tag mode relies on the tags selected on the screen.
        ListView byTag = search(SearchRecord.class, R.id.radioTags, null);
        waitFor(() -> byTag.getAdapter() != null);
        boolean found = false;
        // Other patients may carry the same tag, so the loop only asks whether any row is this
        // patient. The |= keeps found true once a match is seen.
        for (int i = 0; i < byTag.getAdapter().getCount(); i++) {
            found |= ((PatientsGeneric) byTag.getAdapter().getItem(i)).getPatientName().equals("Lakshmi Iyer");
        }
        assertTrue(found);
        android.app.Activity screen = (android.app.Activity) byTag.getContext();
        android.widget.TextView chosen = screen.findViewById(R.id.tagSelector);
        String chosenText = chosen.getText().toString();
        ((RadioButton) screen.findViewById(R.id.radioName)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.radioTags)).setChecked(true);
        // Switching to name mode and back must change the selector text, which shows that the
        // earlier tag choice was cleared. Searching only after that change makes the
        // empty-selection message reliable.
        waitFor(() -> !chosen.getText().toString().equals(chosenText));
        screen.findViewById(R.id.searchBtn).performClick();
        assertEquals("Please select at least one Tag", dialogText());
    }

    @Test
    public void pastRecordOpensReadOnlyFromViewHistory() throws Exception {
        PatientsGeneric patient = seedPatient("Arjun Mehta", 9000000402L);
        PatientDetailActivity record = Robolectric.buildActivity(PatientDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PatientDetailActivity.class).putExtra("patient_object", patient).putExtra("screen_tag", "AddHistory")).setup().get();
        chooseFirstTagAndDate(record);
        record.findViewById(R.id.btnProceed).performClick();
        assertEquals("Saved successfully.", dialogText());

        // One hit is expected because this mobile number was seeded at the start of the test.
        ListView found = search(ViewHistory.class, R.id.radioMobile, "9000000402");
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Clicking the patient opens a dialog whose options load asynchronously, hence the waits
        // before tapping medical history and before reading its record list.
        shadowOf(found).performItemClick(0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layoutMedicalHistory) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutMedicalHistory).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        ListView records = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Exactly one past record exists, the visit saved at the start of this test.
        waitFor(() -> records.getCount() == 1);
        shadowOf(records).performItemClick(0);
        // Picking the record starts the detail screen with screen_tag ViewHistory; the Intent is
        // read from the search activity's started activities.
        Intent view = shadowOf((android.app.Activity) found.getContext()).getNextStartedActivity();
        assertEquals("ViewHistory", view.getStringExtra("screen_tag"));
        PatientDetailActivity shown = Robolectric.buildActivity(PatientDetailActivity.class, view).setup().get();
        // The follow-up date is filled asynchronously from the stored record, so the test waits
        // for it instead of asserting at once.
        waitFor(() -> "15-01-2027".equals(((android.widget.TextView) shown.findViewById(R.id.tvFollowUpDate)).getText().toString()));
        // In ViewHistory mode the proceed button is hidden, so the past record cannot be saved
        // again from this screen.
        assertEquals(android.view.View.GONE, shown.findViewById(R.id.btnProceed).getVisibility());

        // The record dialog is dismissed first so it does not stay above the error dialog raised
        // next.
        ShadowDialog.getLatestDialog().dismiss();
        // With the server unreachable, the repeated search reports the error and sets the list
        // adapter to null, so results from the earlier search are not left on screen.
        withServerDown(() -> {
            ((android.app.Activity) found.getContext()).findViewById(R.id.searchBtn).performClick();
            assertEquals("Error: 0", dialogText());
        });
        assertEquals(null, found.getAdapter());
    }

    @Test
    public void searchModesCheckTheirInput() {
        // Five digits fail the 10-digit rule. The final search uses a well-formed number that no
        // seeded patient has, so it reports no records instead.
        search(SearchRecord.class, R.id.radioMobile, "12345");
        assertEquals("Please enter a valid 10-digit mobile number", dialogText());
        search(SearchRecord.class, R.id.radioName, "");
        assertEquals("Please Enter Patient Name", dialogText());
        // A fresh screen with no tag chosen shows the tag-mode check on its own.
        android.app.Activity byTags = Robolectric.buildActivity(SearchRecord.class).setup().get();
        ((RadioButton) byTags.findViewById(R.id.radioTags)).setChecked(true);
        byTags.findViewById(R.id.searchBtn).performClick();
        assertEquals("Please select at least one Tag", dialogText());
        search(SearchRecord.class, R.id.radioMobile, "9999999999");
        assertEquals("No records found for the given details.", dialogText());
    }

    @Test
    public void registrationChecksTheForm() {
        PatientRegistrationGeneric form = Robolectric.buildActivity(PatientRegistrationGeneric.class).setup().get();
        // An empty form stops at the first name.
        form.findViewById(R.id.proceedBtn).performClick();
        assertEquals("Please Enter First Name", dialogText());
        ((EditText) form.findViewById(R.id.firstName)).setText("Nisha");
        // The gender and age-type spinners load their entries asynchronously. Once each has an
        // adapter and a selection, the form can move past them to the age check.
        for (int spinner : new int[]{R.id.genderSpinner, R.id.ageTypeSpinner}) {
            Spinner view = form.findViewById(spinner);
            waitFor(() -> view.getAdapter() != null);
            waitForSelection(view);
        }
        form.findViewById(R.id.proceedBtn).performClick();
        assertEquals("Please Enter Age", dialogText());
        ((EditText) form.findViewById(R.id.age)).setText("30");
        ((EditText) form.findViewById(R.id.mobileNumber)).setText("98765");
        form.findViewById(R.id.proceedBtn).performClick();
        // Proceeding first raises a confirmation dialog, and the mobile number is checked only
        // after its positive button is pressed. The failure appears as the field's error, not as a
        // dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter valid 10-digit Mobile No", ((EditText) form.findViewById(R.id.mobileNumber)).getError().toString());
    }

    @Test
    public void anEmergencyNumberMustBeDigits() {
        // The same emergency-number rule is checked on the generic, pharmacy and lab registration
        // screens. The screen's class name labels any failing assertion.
        for (Class<? extends android.app.Activity> screen : java.util.List.of(PatientRegistrationGeneric.class,
                com.zalvitia.hp.origami.activities.pharmacy.PatientRegistrationGenericPharmacy.class,
                com.zalvitia.hp.origami.activities.lab_revivve.PatientRegistrationGenericLabRevive.class)) {
            android.app.Activity form = fill(screen, "Om Prakash", "9000000811");
            ((EditText) form.findViewById(R.id.emergencyNumber)).setText("+91 98765-43210");
            form.findViewById(R.id.proceedBtn).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            // String.valueOf turns a missing error into the text null, so the assertion fails with
            // a message instead of throwing.
            assertEquals(screen.getName(), "Enter valid Emergency No (digits only)", String.valueOf(((EditText) form.findViewById(R.id.emergencyNumber)).getError()));
        }
    }

    @Test
    public void registrationKeepsTheDeviceLocationOrTheFailure() throws Exception {
        // The private field is declared on the OPD registration class. Reading it from the generic
        // screens works only if they are instances of that class; otherwise Field.get throws
        // IllegalArgumentException.
        java.lang.reflect.Field text = com.zalvitia.hp.origami.activities.opd.PatientRegistrationGenericOPD.class.getDeclaredField("GLOBAL_LOCATION_STR");
        text.setAccessible(true);
        PatientRegistrationGeneric denied = Robolectric.buildActivity(PatientRegistrationGeneric.class).setup().get();
        // Without the fine location permission the field stays null.
        assertEquals(null, text.get(denied));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PatientRegistrationGeneric unknown = Robolectric.buildActivity(PatientRegistrationGeneric.class).setup().get();
        // With permission granted but no fix yet, the failure message is stored in place of
        // coordinates.
        assertEquals("Couldn't get location: no location is known yet.", text.get(unknown));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.97);
        location.setLongitude(77.59);
        // After a GPS fix is simulated, a newly built screen stores the latitude and longitude
        // joined by a comma and ending in a newline.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(location);
        PatientRegistrationGeneric known = Robolectric.buildActivity(PatientRegistrationGeneric.class).setup().get();
        assertEquals("12.97, 77.59\n", text.get(known));
    }
}
