/*
 * Robolectric tests cover pharmacy registration and search, then the medicine sale screen: adding
 * rows, choosing products and batches, stock and expiry checks, payment and the invoice. The sale
 * helper seeds a patient, opens the sale screen for it and confirms the date picker. addMedicine
 * then adds a row and fills it through the row's autocomplete, batch spinner and quantity field.
 * Payment and invoice checks go through static helpers of OpdTest, and the expected counts and
 * totals depend on the seeded stock.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.activities.pharmacy.PatientDetailPharmacySale;
import com.zalvitia.hp.origami.activities.pharmacy.PatientRegistrationGenericPharmacy;
import com.zalvitia.hp.origami.activities.pharmacy.SearchRecordPharmacy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pharmacy: registration, search and the medicine sale. */
public class PharmacyTest extends AppTest {

    /**
     * The date picker is confirmed at whatever date it opens on, so each sale starts with a date
     * set.
     */
    private PatientDetailPharmacySale sale(String name, long mobile) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailPharmacySale.class)
                .putExtra("patient_object", seedPatient(name, mobile));
        PatientDetailPharmacySale screen = Robolectric.buildActivity(PatientDetailPharmacySale.class, intent).setup().get();
        screen.findViewById(R.id.etSaleDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    /** Adds a row, searches the term, picks the first product and the batch at that place (1 = soonest expiry). */
    private View addMedicine(Activity screen, String term, int batch, String quantity) {
        screen.findViewById(R.id.btnAddMedicine).performClick();
        RecyclerView rows = screen.findViewById(R.id.rvMedicines);
        // The row just added is the adapter's last, and the wait makes sure the layout manager has
        // a view for it before it is read.
        int last = rows.getAdapter().getItemCount() - 1;
        waitFor(() -> rows.getLayoutManager().findViewByPosition(last) != null);
        View row = rows.getLayoutManager().findViewByPosition(last);
        AutoCompleteTextView name = row.findViewById(R.id.etMedicineName);
        name.setText(term);
        waitFor(() -> name.getAdapter() != null && name.getOnItemClickListener() != null);
        // Position 0 picks the first suggestion for the term; the click listener is called
        // directly with null views.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> true);
        Spinner batches = row.findViewById(R.id.spBatch);
        waitFor(() -> batches.getOnItemSelectedListener() != null);
        // Batches start at position 1. Position 0 is where a refused choice is put back, as the
        // duplicate test checks.
        batches.setSelection(batch);
        waitFor(() -> true);
        ((EditText) row.findViewById(R.id.etQty)).setText(quantity);
        return row;
    }

    @Test
    public void registeredPharmacyPatientGoesOnToTheSale() {
        Intent next = register(PatientRegistrationGenericPharmacy.class, "Uma Devi", "9000000701");
        assertEquals(PatientDetailPharmacySale.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pharmacyPatientIsFoundByName() throws Exception {
        seedPatient("Vikram Seth", 9000000702L);
        ListView found = search(SearchRecordPharmacy.class, R.id.radioName, "vikram");
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        // Clicking the only hit starts the sale screen, read from the search activity's started
        // activities.
        Intent opened = shadowOf((Activity) found.getContext()).getNextStartedActivity();
        assertEquals(PatientDetailPharmacySale.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void twoMedicinesAreSoldTheStockDropsAndTheSaleIsInvoiced() throws Exception {
        PatientDetailPharmacySale screen = sale("Wasim Akhtar", 9000000703L);
        View paracetamol = addMedicine(screen, "para", 1, "2");
        // The chosen batch code appears in the row's display once the spinner has handled the
        // selection.
        assertEquals("PCM-B1", ((TextView) paracetamol.findViewById(R.id.tvBatchDisplay)).getText().toString());
        addMedicine(screen, "amox", 1, "1");
        RecyclerView rows = screen.findViewById(R.id.rvMedicines);
        // Binding row 0's data into the holder at position 1 imitates recycling. The holder must
        // show row 0's batch with the spinner disabled, so a reused view neither keeps nor allows
        // changing another row's batch.
        RecyclerView.ViewHolder recycled = rows.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(recycled, 0);
        assertEquals("PCM-B1", ((TextView) recycled.itemView.findViewById(R.id.tvBatchDisplay)).getText().toString());
        Spinner shown = recycled.itemView.findViewById(R.id.spBatch);
        assertTrue(!shown.isEnabled() && shown.getSelectedItem().toString().startsWith("Batch: PCM-B1"));
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(recycled, 1);
        OpdTest.pay(screen, "140", "");
        assertEquals("Sale saved successfully.", ((TextView) OpdTest.waitForInvoice().findViewById(R.id.dialog_result)).getText().toString());
        String pdf = OpdTest.downloadInvoice(screen);
        // The invoice text must name the patient, list the first row as product, batch and
        // quantity, and show the total paid.
        assertTrue(pdf, pdf.contains("Wasim Akhtar") && pdf.contains("Paracetamol 500mg (PCM-B1) x 2") && pdf.contains("Total: 140.00"));

        View again = addMedicine(sale("Yash Verma", 9000000704L), "para", 1, "1");
        // A new sale lists the same batch with stock 38, lower by the 2 units sold above, which
        // shows the stock drop was saved.
        assertTrue(((Spinner) again.findViewById(R.id.spBatch)).getSelectedItem().toString().contains("Stock: 38"));
    }

    @Test
    public void expiredBatchOrMoreThanTheStockIsRefused() throws Exception {
        PatientDetailPharmacySale expired = sale("Zoya Khan", 9000000705L);
        addMedicine(expired, "ceti", 1, "1");
        expired.findViewById(R.id.btnProceed).performClick();
        // Batch 1 is the soonest expiry, and for this product it has already expired, so
        // proceeding is refused with the batch code and its expiry.
        assertEquals("Batch CTZ-C3 of Cetirizine 10mg has expired (31/01/2024). Please select a valid batch.", dialogText());
        View tooMany = addMedicine(sale("Anil Kapoor", 9000000706L), "panto", 1, "6");
        // Asking for 6 from a batch holding 5 puts the cap on the quantity field as an error.
        assertEquals("Max 5", ((EditText) tooMany.findViewById(R.id.etQty)).getError().toString());
    }

    @Test
    public void sameBatchTwiceIsRefusedButAnotherBatchIsNot() throws Exception {
        PatientDetailPharmacySale screen = sale("Bela Sen", 9000000707L);
        addMedicine(screen, "para", 1, "1");
        addMedicine(screen, "para", 2, "1");
        // The latest dialog is still the sale's date picker, so adding the same product from a
        // different batch raised no message.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        View duplicate = addMedicine(screen, "para", 1, "1");
        assertEquals("This batch is already added.", dialogText());
        // The refused row's spinner goes back to position 0, so the duplicate batch is not kept.
        assertEquals(0, ((Spinner) duplicate.findViewById(R.id.spBatch)).getSelectedItemPosition());
    }

    @Test
    public void anotherBatchResetsTheRowAndPaiseTotalsMatchTheirPayment() throws Exception {
        PatientDetailPharmacySale screen = sale("Dev Anand", 9000000709L);
        View row = addMedicine(screen, "para", 1, "2");
        Spinner batches = row.findViewById(R.id.spBatch);
        // Choosing another batch after a quantity was entered resets the row, leaving the total at
        // zero until the quantity is typed again.
        batches.setSelection(2);
        waitFor(() -> true);
        assertEquals("Total Cost ₹ 0.0", ((TextView) screen.findViewById(R.id.tvTotalCost)).getText().toString());
        ((EditText) row.findViewById(R.id.etQty)).setText("2");
        addMedicine(screen, "amox", 1, "3");
        // A payment with a fraction of a rupee is accepted as matching the total of the two rows.
        OpdTest.pay(screen, "330.4", "");
        assertEquals("Sale saved successfully.", ((TextView) OpdTest.waitForInvoice().findViewById(R.id.dialog_result)).getText().toString());
    }

    @Test
    public void aNameFromTheFilteredListIsTheOnePicked() throws Exception {
        PatientDetailPharmacySale screen = sale("Esha Gupta", 9000000710L);
        screen.findViewById(R.id.btnAddMedicine).performClick();
        RecyclerView rows = screen.findViewById(R.id.rvMedicines);
        waitFor(() -> rows.getLayoutManager().findViewByPosition(0) != null);
        AutoCompleteTextView name = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.etMedicineName);
        // The text 0mg matches four product names, and the adapter's filter then narrows the list
        // to one.
        name.setText("0mg");
        waitFor(() -> name.getAdapter() != null && name.getAdapter().getCount() == 4);
        ((android.widget.Filterable) name.getAdapter()).getFilter().filter("Ceti");
        waitFor(() -> name.getAdapter().getCount() == 1);
        // Position 0 now means the first filtered entry. The picked name shows the choice is taken
        // from the filtered list, not the full one.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Cetirizine 10mg", name.getText().toString());
    }

    @Test
    public void aVariationNeedsItsRemarks() throws Exception {
        PatientDetailPharmacySale screen = sale("Chetan Rao", 9000000708L);
        ((EditText) screen.findViewById(R.id.etOnline)).setText(".");
        addMedicine(screen, "amox", 1, "1");
        ((android.widget.CheckBox) screen.findViewById(R.id.cbReason)).setChecked(true);
        OpdTest.pay(screen, "90", "");
        assertEquals("Please enter remarks for the variation.", dialogText());
    }
}
