/*
 * Drives the lab screens under Robolectric against the in-process backend. The tests cover three
 * areas: registration, which must hand over to the lab charges screen; search by mobile number and
 * by tag; and the charges screen itself. Each test seeds or registers its own patient with a
 * distinct mobile number, so searches and stored records do not collide between tests. Tests are
 * chosen through the list dialog, and payment and invoice reading go through OpdTest's static
 * helpers. The assertions check the rows added, the gross total text, the saved message, the
 * downloaded PDF's text and the validation messages.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.activities.lab_revivve.PatientDetailActivityLabRevive;
import com.zalvitia.hp.origami.activities.lab_revivve.PatientRegistrationGenericLabRevive;
import com.zalvitia.hp.origami.activities.lab_revivve.SearchRecordLabRevive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Lab: registration, search and the lab test charges. */
public class LabTest extends AppTest {

    /**
     * Seeds the patient through the backend first, so it carries a real id. The charges screen
     * then receives it under the same patient_object extra that search and registration pass on.
     */
    private PatientDetailActivityLabRevive charges(String name, long mobile) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivityLabRevive.class)
                .putExtra("patient_object", seedPatient(name, mobile));
        return Robolectric.buildActivity(PatientDetailActivityLabRevive.class, intent).setup().get();
    }

    /** Ticks the first two tests of the list. */
    private void chooseTwoTests(Activity screen) {
        // The test list loads in the background, so each attempt clicks Select and checks whether
        // the newest dialog holds the list view. A dialog without it is dismissed, and waitFor
        // retries until the list appears or 15 seconds pass.
        waitFor(() -> {
            screen.findViewById(R.id.btnSelect).performClick();
            Dialog latest = ShadowDialog.getLatestDialog();
            boolean loaded = latest.findViewById(R.id.resultListView) != null;
            if (!loaded) latest.dismiss();
            return loaded;
        });
        Dialog tests = ShadowDialog.getLatestDialog();
        ListView list = tests.findViewById(R.id.resultListView);
        // Ticks positions 0 and 1, so the list needs at least two entries. dialog_ok then applies
        // both ticks to the screen.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        tests.findViewById(R.id.dialog_ok).performClick();
    }

    @Test
    public void registeredLabPatientGoesOnToTheLabCharges() {
        // register answers both confirmation dialogs and returns the intent the form started,
        // whose target must be the lab charges screen.
        Intent next = register(PatientRegistrationGenericLabRevive.class, "Neha Gupta", "9000000601");
        assertEquals(PatientDetailActivityLabRevive.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void labPatientIsFoundByMobileAndTag() throws Exception {
        PatientsGeneric patient = seedPatient("Om Prakash", 9000000602L);
        ListView found = search(SearchRecordLabRevive.class, R.id.radioMobile, "9000000602");
        // The unique mobile number makes exactly one match. The wait is needed because the reply
        // arrives on a background thread.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        // The started activity is read from the search screen, which is the list's context, and
        // must carry the seeded patient.
        Intent opened = shadowOf((Activity) found.getContext()).getNextStartedActivity();
        assertEquals(PatientDetailActivityLabRevive.class.getName(), opened.getComponent().getClassName());
        assertEquals("Om Prakash", ((PatientsGeneric) opened.getSerializableExtra("patient_object")).getPatientName());
        assertTrue(foundByTag(SearchRecordLabRevive.class, patient));
    }

    @Test
    public void twoTestsArePaidSavedAndInvoiced() throws Exception {
        PatientDetailActivityLabRevive screen = charges("Pooja Menon", 9000000603L);
        chooseTwoTests(screen);
        // Two ticked tests give two rows. The total 470.0 is the sum of the first two tests'
        // prices, of which the PDF check pins one at 350.00, so the other is 120.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.llItemsContainer)).getChildCount());
        assertEquals("Tests total: 470.0 (₹)", ((TextView) screen.findViewById(R.id.tvGrossTotal)).getText().toString());
        // 470 online and nothing in cash matches the total, so no variation is asked for and the
        // save reaches the invoice dialog.
        OpdTest.pay(screen, "470", "");
        assertEquals("Lab test charges saved successfully.", ((TextView) OpdTest.waitForInvoice().findViewById(R.id.dialog_result)).getText().toString());
        String pdf = OpdTest.downloadInvoice(screen);
        assertTrue(pdf, pdf.contains("Pooja Menon") && pdf.contains("Complete Blood Count: 350.00") && pdf.contains("Total: 470.00"));
    }

    @Test
    public void noTestOrAnUnexplainedVariationIsRefused() throws Exception {
        PatientDetailActivityLabRevive screen = charges("Ravi Teja", 9000000604L);
        // Proceed with nothing chosen must stop at the first check.
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please add at least one test.", dialogText());
        chooseTwoTests(screen);
        ((CheckBox) screen.findViewById(R.id.cbReason)).setChecked(true);
        // Paying 400 against 470 with the reason box ticked but no remarks must then stop at the
        // remarks check.
        OpdTest.pay(screen, "400", "");
        assertEquals("Please enter remarks for the variation.", dialogText());
    }
}
