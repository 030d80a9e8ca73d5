/*
 * Drives the OPD screens and also provides the payment and invoice helpers that LabTest reuses.
 * charges opens the consultation charges screen and waits until the types and the charge have
 * loaded. pay fills the online and cash fields and presses Proceed, and waitForInvoice waits for
 * the dialog that offers a download. downloadInvoice then presses download, reads the PDF from the
 * screen's files folder and extracts the text of page 1. The tests cover the registration
 * hand-off, search by mobile and by tag, a saved payment, the variation checks, a failed load of
 * consultation types and the parsing of the invoice reply.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.activities.opd.PatientDetailActivityOpd;
import com.zalvitia.hp.origami.activities.opd.PatientRegistrationGenericOPD;
import com.zalvitia.hp.origami.activities.opd.SearchRecordOpd;
import com.zalvitia.hp.origami.utilities.JsonParse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** OPD: registration, search, consultation charges and the invoice. */
public class OpdTest extends AppTest {

    /** The text of the invoice that the open invoice dialog downloads. */
    static String downloadInvoice(Activity screen) throws Exception {
        // The cache is cleared first so the provider resolves this test's files folder when the
        // download writes the PDF.
        clearFileProviderCache();
        Dialog invoice = ShadowDialog.getLatestDialog();
        invoice.findViewById(R.id.dialog_download).performClick();
        TextView status = invoice.findViewById(R.id.dialog_download_status);
        // The status line appears once the file is written. Its prefix is stripped to leave the
        // file name under getFilesDir().
        waitFor(() -> status.getText().length() > 0);
        String name = status.getText().toString().replace("Invoice saved: ", "");
        byte[] pdf = Files.readAllBytes(new File(screen.getFilesDir(), name).toPath());
        Intent opened;
        // The download also starts a share chooser, so started intents are drained until the
        // chooser turns up. If none is left, the null ends the test with an exception.
        do {
            opened = shadowOf(screen).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(opened.getAction()));
        // Only page 1 is read, so every assertion on the invoice expects its text on the first
        // page.
        return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
    }

    static PatientDetailActivityOpd charges(PatientsGeneric patient) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivityOpd.class).putExtra("patient_object", patient);
        PatientDetailActivityOpd screen = Robolectric.buildActivity(PatientDetailActivityOpd.class, intent).setup().get();
        Spinner types = screen.findViewById(R.id.spConsultationType);
        // Waits for the types adapter and a non-empty charge, both loaded over the network, so
        // that a later Proceed compares the payment with a known charge.
        waitFor(() -> types.getAdapter() != null && ((TextView) screen.findViewById(R.id.tvCharges)).getText().length() > 0);
        return screen;
    }

    /**
     * Either amount may be an empty string, as LabTest passes for cash. The screen checks their
     * sum against the charge before saving.
     */
    static void pay(Activity screen, String online, String cash) {
        ((EditText) screen.findViewById(R.id.etOnline)).setText(online);
        ((EditText) screen.findViewById(R.id.etCash)).setText(cash);
        screen.findViewById(R.id.btnProceed).performClick();
    }

    @Test
    public void registeredOpdPatientGoesOnToTheCharges() {
        Intent next = register(PatientRegistrationGenericOPD.class, "Farah Ali", "9000000501");
        assertEquals(PatientDetailActivityOpd.class.getName(), next.getComponent().getClassName());
        assertEquals("Farah Ali", ((PatientsGeneric) next.getSerializableExtra("patient_object")).getPatientName());
    }

    @Test
    public void opdPatientIsFoundByMobileAndByTag() throws Exception {
        PatientsGeneric patient = seedPatient("Deepak Joshi", 9000000502L);
        ListView byMobile = search(SearchRecordOpd.class, R.id.radioMobile, "9000000502");
        // A count of 1 relies on the seeded patient's unique mobile number.
        waitFor(() -> byMobile.getAdapter() != null && byMobile.getAdapter().getCount() == 1);
        shadowOf(byMobile).performItemClick(0);
        Intent opened = shadowOf((Activity) byMobile.getContext()).getNextStartedActivity();
        assertEquals(PatientDetailActivityOpd.class.getName(), opened.getComponent().getClassName());

        assertTrue(foundByTag(SearchRecordOpd.class, patient));
    }

    @Test
    public void chargesAreSavedAndTheInvoiceDownloadsAsPdf() throws Exception {
        PatientDetailActivityOpd screen = charges(seedPatient("Geeta Sharma", 9000000503L));
        // 300 online plus 200 cash asks for no variation, so 500 matches the consultation charge.
        // The PDF must show the 500.00 total and the online part separately.
        pay(screen, "300", "200");
        assertEquals("OPD charges saved successfully.", ((TextView) waitForInvoice().findViewById(R.id.dialog_result)).getText().toString());
        String pdf = downloadInvoice(screen);
        assertTrue(pdf, pdf.contains("Geeta Sharma") && pdf.contains("Total: 500.00") && pdf.contains("Online: 300.00"));
    }

    static Dialog waitForInvoice() {
        // The saved-message dialog is told apart from earlier dialogs by its download button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aVariationNeedsTheReasonAndRemarks() throws Exception {
        PatientDetailActivityOpd screen = charges(seedPatient("Hari Prasad", 9000000504L));
        ((EditText) screen.findViewById(R.id.etOnline)).setText(".");
        // pay overwrites the online field, so 300 + 300 = 600 against the 500 charge triggers the
        // variation check. Then the reason box and the remarks are demanded in that order.
        pay(screen, "300", "300");
        assertEquals("Total amount does not match consultation charges. Please select reason for variation.", dialogText());
        ((CheckBox) screen.findViewById(R.id.cbReason)).setChecked(true);
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter remarks for the variation.", dialogText());
        ((EditText) screen.findViewById(R.id.etReason)).setText("Dressing material");
        screen.findViewById(R.id.btnProceed).performClick();
        // screenAfter waits for the invoice dialog before downloadInvoice reads it. The invoice
        // text must carry the remarks.
        assertTrue(downloadInvoice(screenAfter(screen)).contains("Variation: Dressing material"));
    }

    /**
     * Returns the screen unchanged once the invoice dialog shows; the wait runs while the argument
     * is evaluated.
     */
    private static Activity screenAfter(Activity screen) {
        waitForInvoice();
        return screen;
    }

    @Test
    public void proceedWithoutAConsultationTypeIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivityOpd.class)
                .putExtra("patient_object", seedPatient("Isha Roy", 9000000505L));
        String server = System.getProperty("origami.server");
        // Port 1 makes the types request fail as the screen opens, which shows "Error: 0".
        System.setProperty("origami.server", "http://127.0.0.1:1");
        Activity screen = Robolectric.buildActivity(PatientDetailActivityOpd.class, intent).setup().get();
        assertEquals("Error: 0", dialogText());
        // The setting is restored before Proceed, so the refusal is for the missing consultation
        // type.
        System.setProperty("origami.server", server);
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please select the consultation type.", dialogText());
    }

    @Test
    public void aReplyWithoutAnInvoiceGivesNone() throws Exception {
        // Gives null both for a success whose data is not an object and for an error status. It
        // reads invoiceNumber when data holds an invoice.
        assertNull(JsonParse.getInvoiceRequestDTO("{\"status\":\"200\",\"message\":\"Saved\",\"data\":42}", "OPD"));
        assertNull(JsonParse.getInvoiceRequestDTO("{\"status\":\"400\",\"message\":\"No such patient.\",\"data\":null}", "OPD"));
        assertEquals("OPD-1001", JsonParse.getInvoiceRequestDTO("{\"status\":\"200\",\"data\":{\"invoiceId\":1,\"invoiceNumber\":\"OPD-1001\"}}", "OPD").getInvoiceNumber());
    }
}
