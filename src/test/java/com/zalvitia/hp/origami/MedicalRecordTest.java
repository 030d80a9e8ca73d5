/*
 * Drives the medical record and follow-up screens. Each section screen is opened by the parent's
 * button, filled and saved, and its result is handed back to the parent by hand. Tags and a
 * follow-up date are then chosen, and Proceed saves the whole record to the in-process backend. A
 * second instance of the same screen is opened with its requests sent last first, and the test
 * checks that ticks, date, tags, section text and the attached image still come back in that
 * order. Other tests pin the order of checks on Proceed, how a returned section merges into the
 * PatientRecords singleton, and that leaving a follow-up clears the PatientFollowUpPojo singleton.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpTreatmentPojo;
import com.zalvitia.hp.origami.Modals.patient_followUp.PatientFollowUpPojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientHistoryPojo;
import com.zalvitia.hp.origami.Presentation.MultiSelectSpinner;
import com.zalvitia.hp.origami.activities.followup.PatientFollowUpActivity;
import com.zalvitia.hp.origami.activities.history.PatientDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A patient's medical record and follow-up: the sections, tags, date, save, reload, view. */
public class MedicalRecordTest extends AppTest {

    /**
     * Opens a screen as the app does. The patient goes under patient_object, and a screen_tag
     * picks the mode: AddHistory, AddFollowUp or ViewFollowUp in these tests. The id is null when
     * adding.
     */
    private <T extends Activity> T open(Class<T> screen, PatientsGeneric patient, String tag, String id) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("patient_object", patient).putExtra("screen_tag", tag).putExtra("id", id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The section screen that the parent's button starts for a result. */
    @SuppressWarnings("unchecked")
    private static Activity openSection(Activity parent, int button) throws ClassNotFoundException {
        // Robolectric only records the parent's startActivityForResult, so the intent is taken
        // from the shadow. The class named in its component is then built with that same intent,
        // keeping every extra the parent passed.
        parent.findViewById(button).performClick();
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Saves the section and hands its result back to the parent. */
    private static void saveSection(Activity parent, Activity section) {
        section.findViewById(R.id.btnSave).performClick();
        // Robolectric does not route a finished activity's result back to its caller. After
        // btnSave sets the section's result intent, the parent receives it through
        // onActivityResult, with RESULT_OK and the section's own intent as the request.
        shadowOf(parent).receiveResult(section.getIntent(), Activity.RESULT_OK, shadowOf(section).getResultIntent());
    }

    @Test
    public void recordIsSavedAndLoadsAgainWithItsTicksDateAndTags() throws Exception {
        PatientsGeneric patient = seedPatient("Meera Nair", 9000000301L);
        PatientDetailActivity record = open(PatientDetailActivity.class, patient, "AddHistory", null);
        Activity history = openSection(record, R.id.btnHistory);
        ((TextView) history.findViewById(R.id.etChiefComplaint)).setText("Fever for three days");
        saveSection(record, history);
        // The history tick turning visible shows that the returned history has reached the parent.
        assertEquals(View.VISIBLE, record.findViewById(R.id.tickHistory).getVisibility());
        Activity diagnosis = openSection(record, R.id.btnDiagnosis);
        ((TextView) diagnosis.findViewById(R.id.etDiagnosis)).setText("Viral fever");
        ((TextView) diagnosis.findViewById(R.id.etImageCaptionOne)).setText("Chest X-ray");
        // Clicking the first image slot starts a picker for a result.
        diagnosis.findViewById(R.id.imageOne).performClick();
        android.net.Uri picked = android.net.Uri.parse("content://media/picked/1");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // A 4x4 PNG is registered under a content URI with the shadow content resolver. The picker
        // request is answered with that URI, so the screen reads real image bytes from its own
        // resolver.
        shadowOf(diagnosis.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(diagnosis).receiveResult(shadowOf(diagnosis).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        saveSection(record, diagnosis);
        // Proceed demands a tag and then a follow-up date (see
        // proceedNeedsATagAndThenAFollowUpDate), so both are chosen before saving.
        chooseFirstTagAndDate(record);
        record.findViewById(R.id.btnProceed).performClick();
        assertEquals("Saved successfully.", dialogText());

        // Reopens the screen with replies arriving in reverse order. The wait on the tick covers
        // replies that arrive after setup has returned.
        PatientDetailActivity again = withRepliesReversed(() -> open(PatientDetailActivity.class, patient, "AddHistory", null));
        waitFor(() -> again.findViewById(R.id.tickHistory).getVisibility() == View.VISIBLE);
        assertEquals("15-01-2027", ((TextView) again.findViewById(R.id.tvFollowUpDate)).getText().toString());
        // The expected text is the first tag of the selector, the same tag that foundByTag uses.
        assertEquals("Diabetes", ((TextView) again.findViewById(R.id.tagsSelection)).getText().toString());
        again.findViewById(R.id.btnHistory).performClick();
        // The history section is not built here; the saved history is read straight from the extra
        // the parent hands to it.
        PatientHistoryPojo saved = (PatientHistoryPojo) shadowOf(again).getNextStartedActivityForResult().intent.getSerializableExtra("patient_history");
        assertEquals("Fever for three days", saved.getChiefComplaint());
        Activity savedDiagnosis = openSection(again, R.id.btnDiagnosis);
        assertEquals("Viral fever", ((TextView) savedDiagnosis.findViewById(R.id.etDiagnosis)).getText().toString());
        assertEquals("Chest X-ray", ((TextView) savedDiagnosis.findViewById(R.id.etImageCaptionOne)).getText().toString());
        // A non-null drawable shows the picked image came back with the record.
        assertNotNull(((android.widget.ImageView) savedDiagnosis.findViewById(R.id.imageOne)).getDrawable());
        // The last stored record in the backend must hold exactly one file, the picked image.
        assertEquals(1, backend.records.get(backend.records.size() - 1).getAsJsonObject().getAsJsonArray("files").size());
    }

    @Test
    public void followUpIsSavedAndShownReadOnly() throws Exception {
        PatientsGeneric patient = seedPatient("Imran Khan", 9000000302L);
        PatientFollowUpActivity followUp = open(PatientFollowUpActivity.class, patient, "AddFollowUp", null);
        Activity treatment = openSection(followUp, R.id.btnTreatment);
        ((TextView) treatment.findViewById(R.id.etTratment)).setText("Paracetamol 500 mg");
        saveSection(followUp, treatment);
        chooseFirstTagAndDate(followUp);
        followUp.findViewById(R.id.btnProceed).performClick();
        assertEquals("Saved successfully.", dialogText());

        // ViewFollowUp with id "1" loads a saved follow-up. The wait on the tag text covers the
        // replies.
        PatientFollowUpActivity view = withRepliesReversed(() -> open(PatientFollowUpActivity.class, patient, "ViewFollowUp", "1"));
        waitFor(() -> "Diabetes".equals(((TextView) view.findViewById(R.id.tagsSelection)).getText().toString()));
        assertEquals("15-01-2027", ((TextView) view.findViewById(R.id.tvFollowUpDate)).getText().toString());
        // btnProceed is gone because the view is read-only.
        assertEquals(View.GONE, view.findViewById(R.id.btnProceed).getVisibility());
        view.findViewById(R.id.btnTreatment).performClick();
        // The treatment's saved text is read from the extra passed to the section rather than by
        // building the section.
        FollowUpTreatmentPojo saved = (FollowUpTreatmentPojo) shadowOf(view).getNextStartedActivityForResult().intent
                .getSerializableExtra("patient_history_follow_up_treatment");
        assertEquals("Paracetamol 500 mg", saved.getTreatment());
    }

    @Test
    public void proceedNeedsATagAndThenAFollowUpDate() throws Exception {
        PatientDetailActivity record = open(PatientDetailActivity.class, seedPatient("Tara Das", 9000000303L), "AddHistory", null);
        // With neither a tag nor a date set, the missing tag must be reported first. Once a tag is
        // chosen, the missing date comes next, which fixes the order of the two checks.
        record.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please tag the patient with a specific keyword.", dialogText());
        chooseFirstTag(record, R.id.tagsSelection);
        record.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please Enter Follow Up Date.", dialogText());
    }

    @Test
    public void aReturnedSectionChangesOnlyTheFieldsItCarries() throws Exception {
        PatientDetailActivity record = open(PatientDetailActivity.class, seedPatient("Kiran Bose", 9000000304L), "AddHistory", null);
        PatientHistoryPojo first = new PatientHistoryPojo();
        first.setChiefComplaint("Cough");
        first.setPastMedicalHistory("Asthma");
        PatientHistoryPojo second = new PatientHistoryPojo();
        second.setChiefComplaint("Cough and cold");
        record.findViewById(R.id.btnHistory).performClick();
        Intent started = shadowOf(record).getNextStartedActivityForResult().intent;
        // The same section request is answered twice without building the section: first with a
        // complaint and past history, then with only a newer complaint.
        shadowOf(record).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("patient_history", first));
        shadowOf(record).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("patient_history", second));
        PatientHistoryPojo merged = com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords.getInstance().getPatientHistoryPojo();
        // The merged singleton takes the newer complaint but keeps the past history. So a field
        // left null in a later result does not clear an earlier value.
        assertEquals("Cough and cold", merged.getChiefComplaint());
        assertEquals("Asthma", merged.getPastMedicalHistory());
    }

    @Test
    public void oneFollowUpIsNotCarriedIntoTheNextPatient() throws Exception {
        PatientFollowUpActivity first = open(PatientFollowUpActivity.class, seedPatient("Sara Paul", 9000000305L), "AddFollowUp", null);
        // A treatment is put into the singleton directly, as a saved section would leave it.
        PatientFollowUpPojo.getInstance().setFollowUpTreatmentPojo(new FollowUpTreatmentPojo());
        first.findViewById(R.id.btnBack).performClick();
        // After Back the treatment must be null, so the next patient's follow-up starts without
        // it.
        assertNull(PatientFollowUpPojo.getInstance().getFollowUpTreatmentPojo());
    }
}
