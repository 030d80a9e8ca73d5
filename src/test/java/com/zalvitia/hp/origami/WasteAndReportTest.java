/*
 * Robolectric tests that drive three areas against the backend field of AppTest: recording
 * biomedical waste by colour chip and handing it over, the daily payment report over a date range,
 * and the grouping helpers in Econstants. recordWaste and searchToday hold the shared setup, so a
 * handover test first saves waste and then opens the handover screen on today's search. The UI
 * tests use waitFor to hold until views fill from loads, then compare dialog or toast text word
 * for word, so any change to those messages must be made here too.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalvitia.hp.origami.activities.biomedical.activity.DailyWasteGeneratedActivity;
import com.zalvitia.hp.origami.activities.biomedical.activity.WasteHandledNew;
import com.zalvitia.hp.origami.activities.biomedical.modal.BmwDailyLogResponse;
import com.zalvitia.hp.origami.activities.biomedical.modal.BmwLogEntryResponse;
import com.zalvitia.hp.origami.activities.biomedical.modal.WasteCategoryData;
import com.zalvitia.hp.origami.activities.daily_report.DailyReportActivity;
import com.zalvitia.hp.origami.utilities.Econstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Biomedical waste generated and handed over, and the daily payment report. */
public class WasteAndReportTest extends AppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Records entries (category chip, grams) of the first subcategory each, then saves them. */
    private DailyWasteGeneratedActivity recordWaste(Object... chipsAndGrams) {
        DailyWasteGeneratedActivity screen = Robolectric.buildActivity(DailyWasteGeneratedActivity.class).setup().get();
        // Waits for the yellow chip to carry a tag, the sign used here that categories have
        // loaded, before any chip is clicked.
        waitFor(() -> screen.findViewById(R.id.chipYellow).getTag() != null);
        Spinner subcategories = screen.findViewById(R.id.spBmwWasteSubCategory);
        // Arguments come in (chip id, grams) pairs: recordWaste(chipYellow, "500", chipRed, "200")
        // loops twice; an odd count throws at i + 1.
        for (int i = 0; i < chipsAndGrams.length; i += 2) {
            screen.findViewById((Integer) chipsAndGrams[i]).performClick();
            // The quantity is typed only once the subcategory spinner has an adapter, so the entry
            // takes its first subcategory.
            waitFor(() -> subcategories.getAdapter() != null);
            ((EditText) screen.findViewById(R.id.etQuantity)).setText((String) chipsAndGrams[i + 1]);
            screen.findViewById(R.id.btnAddMore).performClick();
        }
        // Add More is clicked once per pair and Save once after the loop, and its success dialog
        // is checked word for word.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Waste generated saved successfully.", dialogText());
        return screen;
    }

    /**
     * Opens the handover screen, runs the date search and returns only once the table holds
     * exactly four rows.
     */
    private WasteHandledNew searchToday() {
        WasteHandledNew screen = Robolectric.buildActivity(WasteHandledNew.class).setup().get();
        screen.findViewById(R.id.searchViaDate).performClick();
        LinearLayout rows = screen.findViewById(R.id.tableContainer);
        waitFor(() -> rows.getChildCount() == 4);
        return screen;
    }

    @Test
    public void wasteIsRecordedThenHandedOverAndTheStatusChanges() {
        // Records 500 g of yellow and 200 g of red; the grand total only has to start with its
        // label, and the table needs at least four rows.
        DailyWasteGeneratedActivity generated = recordWaste(R.id.chipYellow, "500", R.id.chipRed, "200");
        assertTrue(text(generated, R.id.tvTableGrandTotal).startsWith("Grand total: "));
        assertTrue(((LinearLayout) generated.findViewById(R.id.llTableContainer)).getChildCount() >= 4);

        WasteHandledNew handover = searchToday();
        // The date status must show today in dd-MM-yyyy, the form today() builds, before the cards
        // are read.
        waitFor(() -> text(handover, R.id.tvDateStatusSub).equals(today()));
        handover.findViewById(R.id.cardGrandTotal).performClick();
        // The grand-total card opens a category dialog whose yellow text must show grams, and
        // clicking the yellow card opens a second dialog listing at least one entry.
        Dialog categories = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) categories.findViewById(R.id.yellowTv)).getText().toString().contains("g"));
        categories.findViewById(R.id.cardYellow).performClick();
        assertTrue(((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getCount() >= 1);
        // The latest dialog is now the entry list, so it is closed first and the category dialog
        // after it.
        ShadowDialog.getLatestDialog().dismiss();
        categories.dismiss();

        LinearLayout rows = handover.findViewById(R.id.tableContainer);
        // Copies each enabled row's total into its quantity field without the " g" suffix ("500 g"
        // becomes "500"), so the entered grams match every colour's total; disabled rows are left
        // alone.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            EditText grams = row.findViewById(R.id.etQty);
            if (grams.isEnabled()) grams.setText(((TextView) row.findViewById(R.id.tvTotal)).getText().toString().replace(" g", ""));
        }
        waitFor(() -> text(handover, R.id.tvAuthorisationNo).startsWith("Authorisation No: "));
        handover.findViewById(R.id.btnSubmitHandover).performClick();
        assertEquals("Waste handed over successfully.", dialogText());

        // A freshly built handover screen must report no pending handover, which shows that the
        // submit changed the status.
        WasteHandledNew after = Robolectric.buildActivity(WasteHandledNew.class).setup().get();
        waitFor(() -> text(after, R.id.tvDateStatusTitle).equals("No Waste handover found"));
    }

    /**
     * Uses the default locale and time zone, matching the dd-MM-yyyy date the handover screen is
     * compared with.
     */
    private static String today() {
        return new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
    }

    @Test
    public void handoverGramsMustMatchEachColour() {
        // Only 120 g of blue is recorded and no quantities are typed, so the submit must stop at
        // the per-colour check and raise the Blue toast.
        recordWaste(R.id.chipBlue, "120");
        WasteHandledNew handover = searchToday();
        waitFor(() -> text(handover, R.id.tvAuthorisationNo).startsWith("Authorisation No: "));
        handover.findViewById(R.id.btnSubmitHandover).performClick();
        assertEquals("Entered Value does not match the Total (Blue Category)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportSumsTheBillsOfTheRangePerSection() {
        // The range 01-02 to 02-02 takes the first two bills: online 300 + 0 = 300, cash 200 + 140
        // = 340, total 640; the 03-02 bill stays out, or online would be 1200.
        bill("OPD", "01-02-2026", 300, 200);
        bill("PHY", "02-02-2026", 0, 140);
        bill("OPD", "03-02-2026", 900, 0);
        DailyReportActivity report = Robolectric.buildActivity(DailyReportActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.etFromDate)).setText("01-02-2026");
        ((EditText) report.findViewById(R.id.etToDate)).setText("02-02-2026");
        report.findViewById(R.id.btnGenerate).performClick();
        RecyclerView rows = report.findViewById(R.id.rvReport);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals("300.0", text(report, R.id.tvTotalOnline));
        assertEquals("340.0", text(report, R.id.tvTotalCash));
        assertEquals("640.0", text(report, R.id.tvTotal));
    }

    /**
     * Adds a bill to the backend's list, with totalAmount set to online + cash so the three
     * amounts agree.
     */
    private static void bill(String module, String date, double online, double cash) {
        JsonObject bill = new JsonObject();
        bill.addProperty("moduleCode", module);
        bill.addProperty("date", date);
        bill.addProperty("onlineAmount", online);
        bill.addProperty("cashAmount", cash);
        bill.addProperty("totalAmount", online + cash);
        backend.bills.add(bill);
    }

    @Test
    public void reportDatesAreChecked() {
        DailyReportActivity report = Robolectric.buildActivity(DailyReportActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.etFromDate)).setText("");
        report.findViewById(R.id.btnGenerate).performClick();
        assertEquals("Select From Date", dialogText());
        ((EditText) report.findViewById(R.id.etFromDate)).setText("05-02-2026");
        ((EditText) report.findViewById(R.id.etToDate)).setText("04-02-2026");
        report.findViewById(R.id.btnGenerate).performClick();
        assertEquals("To Date cannot be earlier than From Date", dialogText());
    }

    /**
     * An entry with only a category and grams; the grouping test passes null for either.
     */
    private static BmwLogEntryResponse entry(String category, Double grams) {
        BmwLogEntryResponse entry = new BmwLogEntryResponse();
        entry.setCategoryName(category);
        entry.setQuantityGrams(grams);
        return entry;
    }

    @Test
    public void wasteIsGroupedByExactColourWhileTheTotalCountsEveryEntry() {
        BmwDailyLogResponse log = new BmwDailyLogResponse();
        // Five entries: a padded " Yellow ", a lower-case "yellow", a null category, a Red with
        // null grams and a Green of 50 g.
        log.setEntries(Arrays.asList(entry(" Yellow ", 100.0), entry("yellow", 40.0), entry(null, 10.0), entry("Red", null), entry("Green", 50.0)));
        Map<String, WasteCategoryData> groups = Econstants.groupWasteData(log);
        // Yellow holds one entry of 100 g, so the padded name counts after trimming while
        // lower-case "yellow" does not; Red counts despite null grams, and Blue is present though
        // it has no entries.
        assertEquals(1, groups.get("Yellow").getCount());
        assertEquals(100.0, groups.get("Yellow").getTotalQuantity(), 0);
        assertEquals(1, groups.get("Red").getCount());
        assertEquals(0, groups.get("Blue").getItems().size());
        Map<String, Double> summary = Econstants.calculateWasteSummary(log);
        // The summary's Yellow matches the group, but TOTAL is 100 + 40 + 10 + 50 = 200: each
        // entry adds its grams whatever its category, and Red's null adds nothing.
        assertEquals(100.0, summary.get("Yellow"), 0);
        assertEquals(200.0, summary.get(Econstants.TOTAL), 0);
        // TOTAL is a key of the summary only, not of the groups.
        assertNull(groups.get(Econstants.TOTAL));
    }
}
