/*
 * Robolectric tests cover finding a patient from the procedure search and from the Procedures
 * module tiles, then recording a procedure on the detail screen. The procedure helper seeds a
 * patient, opens the detail screen for it and waits until the procedure type spinner is loaded and
 * selected. pickToday and type then fill the date and text fields. The tests check the saved
 * invoice, the request the backend recorded, each required-field message in order, the message
 * when no type could be loaded, and the date picker's upper bound.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvitia.hp.origami.Modals.ProcedureType;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.activities.procedure.PatientDetailProcedureSelected;
import com.zalvitia.hp.origami.activities.procedure.SearchRecordProcedure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Procedures: find a patient, then record a procedure performed. */
public class ProcedureTest extends AppTest {

    /**
     * Waiting for both the adapter and a selection means a procedure type is chosen before any
     * test fills the form.
     */
    private PatientDetailProcedureSelected procedure(String name, long mobile) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailProcedureSelected.class)
                .putExtra("patient_object", seedPatient(name, mobile));
        PatientDetailProcedureSelected screen = Robolectric.buildActivity(PatientDetailProcedureSelected.class, intent).setup().get();
        Spinner types = screen.findViewById(R.id.proceduretype_sp);
        waitFor(() -> types.getAdapter() != null);
        waitForSelection(types);
        return screen;
    }

    private static void pickToday(Activity screen) {
        screen.findViewById(R.id.etDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date field is written after the picker's button is handled, so the wait confirms a
        // date was set before the next step.
        waitFor(() -> ((TextView) screen.findViewById(R.id.etDate)).getText().length() > 0);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void patientIsFoundByNameAndTagAndTile44ReachesTheSearch() throws Exception {
        PatientsGeneric patient = seedPatient("Gopal Krishnan", 9000000801L);
        ListView found = search(SearchRecordProcedure.class, R.id.radioName, "gopal");
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        Intent opened = shadowOf((Activity) found.getContext()).getNextStartedActivity();
        assertEquals(PatientDetailProcedureSelected.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("patient_object"));
        // The same patient must also be reachable through tag search on this screen.
        assertTrue(foundByTag(SearchRecordProcedure.class, patient));

        // The tile grid needs a signed-in user. Module id 5 and its name are passed as the extras
        // the sub module screen reads.
        signIn();
        Intent procedures = new Intent(RuntimeEnvironment.getApplication(), SubModulesActivity.class)
                .putExtra("module_id", "5").putExtra("module_name", "Procedures");
        SubModulesActivity tiles = Robolectric.buildActivity(SubModulesActivity.class, procedures).setup().get();
        GridView grid = tiles.findViewById(R.id.gv);
        // This module shows two tiles. getView builds tile 1 afresh, and clicking it must start
        // the procedure search.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(SearchRecordProcedure.class.getName(), shadowOf(tiles).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void procedureIsRecordedAndInvoiced() throws Exception {
        PatientDetailProcedureSelected screen = procedure("Hema Malini", 9000000802L);
        // The first loaded type is selected by default.
        assertEquals("Minor Surgery", ((ProcedureType) ((Spinner) screen.findViewById(R.id.proceduretype_sp)).getSelectedItem()).getProcedureName());
        pickToday(screen);
        type(screen, R.id.etProcedureName, "Excision of cyst");
        type(screen, R.id.etSurgeonName, "Dr. Rao");
        type(screen, R.id.etOutcome, "Uneventful");
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Procedure saved successfully.", ((TextView) OpdTest.waitForInvoice().findViewById(R.id.dialog_result)).getText().toString());
        String pdf = OpdTest.downloadInvoice(screen);
        // The invoice lists the type, the procedure name and its price of 1500.00 on one line.
        assertTrue(pdf, pdf.contains("Hema Malini") && pdf.contains("Minor Surgery: Excision of cyst: 1500.00"));
        // The last procedure the test backend received carries the surgeon name typed on the form.
        assertEquals("Dr. Rao", backend.procedures.get(backend.procedures.size() - 1).getAsJsonObject().get("surgeonName").getAsString());
    }

    @Test
    public void eachRequiredFieldHasItsMessage() throws Exception {
        PatientDetailProcedureSelected screen = procedure("Irfan Pathan", 9000000803L);
        // Each click stops at the first empty required field, in the order date, procedure name,
        // surgeon, outcome. Filling one field moves the message on to the next.
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please select Procedure Date", dialogText());
        pickToday(screen);
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Procedure Name is required", dialogText());
        type(screen, R.id.etProcedureName, "Suturing of wound");
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Surgeon Name is required", dialogText());
        type(screen, R.id.etSurgeonName, "Dr. Iyer");
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Procedure Outcome is required", dialogText());
    }

    @Test
    public void noProcedureTypeGivesAMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailProcedureSelected.class)
                .putExtra("patient_object", seedPatient("Jaya Bachchan", 9000000804L));
        String server = System.getProperty("origami.server");
        // Pointing the server at port 1 on the loopback address makes the procedure types fail to
        // load while the screen is built. The error dialog is then dismissed and the original
        // address restored before the form is filled.
        System.setProperty("origami.server", "http://127.0.0.1:1");
        PatientDetailProcedureSelected screen = Robolectric.buildActivity(PatientDetailProcedureSelected.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        System.setProperty("origami.server", server);
        pickToday(screen);
        type(screen, R.id.etProcedureName, "Dressing");
        type(screen, R.id.etSurgeonName, "Dr. Sen");
        type(screen, R.id.etOutcome, "Good");
        screen.findViewById(R.id.btnProceed).performClick();
        // Every other field is filled, so the only reason left to refuse is the type spinner that
        // never loaded.
        assertEquals("Please select the Procedure Type", dialogText());
    }

    @Test
    public void theDatePickerStopsAtToday() throws Exception {
        PatientDetailProcedureSelected screen = procedure("Kamal Haasan", 9000000805L);
        screen.findViewById(R.id.etDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The picker's maximum is earlier than this time tomorrow, so no future day can be chosen.
        assertTrue(date.getDatePicker().getMaxDate() < tomorrow.getTimeInMillis());
    }
}
