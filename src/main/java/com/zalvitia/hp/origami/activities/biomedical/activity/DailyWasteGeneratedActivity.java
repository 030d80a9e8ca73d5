/*
 * Runs the screen through a chain of network calls whose replies all come back to onTaskCompleted,
 * which branches on TaskType. onCreate asks for the categories, a chip tap asks for that
 * category's subcategories, Add More appends to entries and the running total, and Save posts the
 * whole array. The state shared between these steps is selectedCategory, entries and
 * totalQuantity, and a successful save resets it. request is the single path for every call: it
 * checks connectivity, then sends a GET or an encrypted POST.
 */
package com.zalvitia.hp.origami.activities.biomedical.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Modals.bmw.BMWSubCategoryPojo;
import com.zalvitia.hp.origami.Modals.bmw.BmwWasteReport;
import com.zalvitia.hp.origami.Modals.bmw.BmwWasteReportResponse;
import com.zalvitia.hp.origami.Modals.bmw.BmwWasteReportSubcategories;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.Econstants;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Screen for recording the biomedical waste generated today: the user picks a colour category,
 * one of its subcategories and the grams, collects entries with Add More, and Save sends them. The
 * reply is the day's waste by category and subcategory, shown as the day's table.
 */
public class DailyWasteGeneratedActivity extends AppCompatActivity implements AsyncTaskListenerObject {
    private final CustomDialog CD = new CustomDialog();
    /**
     * Filled in onCreate in the order yellow, red, blue, white. Each chip's tag later holds its
     * category JSON.
     */
    private Chip[] chips;
    private Spinner spBmwWasteSubCategory;
    private EditText etQuantity;
    private LinearLayout llItemsContainer, llTableContainer;
    private TextView tvTotalEntries, tvTotalQuantity, tvTableGrandTotal, labelWasteReport;
    /**
     * The category JSON of the chip tapped last. It is null until a chip is tapped, and addEntry
     * refuses any entry while it is null.
     */
    private JSONObject selectedCategory;
    /**
     * The entries collected since the last successful save. Each one holds the category and
     * subcategory ids and names plus quantityGrams.
     */
    private final JSONArray entries = new JSONArray();
    /**
     * The sum of the grams in entries, kept in step with entries and set back to zero together
     * with it.
     */
    private double totalQuantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_waste_generated);
        chips = new Chip[]{findViewById(R.id.chipYellow), findViewById(R.id.chipRed), findViewById(R.id.chipBlue), findViewById(R.id.chipWhite)};
        spBmwWasteSubCategory = findViewById(R.id.spBmwWasteSubCategory);
        etQuantity = findViewById(R.id.etQuantity);
        llItemsContainer = findViewById(R.id.llItemsContainer);
        llTableContainer = findViewById(R.id.llTableContainer);
        tvTotalEntries = findViewById(R.id.tvTotalEntries);
        tvTotalQuantity = findViewById(R.id.tvTotalQuantity);
        tvTableGrandTotal = findViewById(R.id.tvTableGrandTotal);
        labelWasteReport = findViewById(R.id.labelWasteReport);
        // Listeners are set here, but each chip's tag is set only when the category reply reaches
        // onTaskCompleted.
        for (Chip chip : chips) {
            chip.setOnClickListener(v -> selectCategory((Chip) v));
        }
        findViewById(R.id.btnAddMore).setOnClickListener(v -> addEntry());
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
        request(Econstants.bmw_category, TaskType.BMW_CATEGORY, null);
    }

    /** GETs the endpoint when there is no body, else POSTs the encrypted body. */
    private void request(String method, TaskType taskType, JSONObject body) {
        // When offline, nothing is sent, so onTaskCompleted never runs for this call.
        if (!AppStatus.getInstance(this).isOnline()) {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            return;
        }
        UploadObject uploadObject = new UploadObject();
        uploadObject.setUrl(Econstants.base_url);
        uploadObject.setMethordName(method);
        uploadObject.setTasktype(taskType);
        if (body == null) {
            new Generic_Async_Get(this, this, taskType).execute(uploadObject);
        } else {
            // The body is sent as JSON text encrypted by EncryptDecrypt, not as plain JSON.
            uploadObject.setParam(EncryptDecrypt.encrypt(body.toString()));
            new Generic_Async_Post(this, this, taskType).execute(uploadObject);
        }
    }

    private void selectCategory(Chip chip) {
        selectedCategory = (JSONObject) chip.getTag();
        // Clears the old subcategories at once, so Add More cannot pair the new category with a
        // stale subcategory while the new list loads.
        spBmwWasteSubCategory.setAdapter(null);
        try {
            // getLong throws if the tag lacks bmwCategoryId, and a null tag throws too; either way
            // the catch below shows a dialog.
            request(Econstants.bmw_sub_category, TaskType.BMW_CATEGORY_SUB,
                    new JSONObject().put("categoryId", selectedCategory.getLong("bmwCategoryId")));
        } catch (Exception e) {
            CD.showDialog(this, "Something went wrong.");
        }
    }

    private void addEntry() {
        String grams = etQuantity.getText().toString().trim();
        // Null while the spinner has no adapter, as right after a chip tap; the check below turns
        // that into a dialog.
        BMWSubCategoryPojo subCategory = (BMWSubCategoryPojo) spBmwWasteSubCategory.getSelectedItem();
        if (selectedCategory == null) {
            CD.showDialog(this, "Please select a waste category.");
        } else if (subCategory == null) {
            CD.showDialog(this, "Please select a subcategory.");
        } else if (grams.isEmpty() || Double.parseDouble(grams) <= 0) {
            CD.showDialog(this, "Please enter the quantity in grams.");
        } else {
            try {
                // The entry is built before the total or any view changes, so a failure here
                // leaves entries, totalQuantity and the rows as they were.
                entries.put(new JSONObject().put("categoryId", selectedCategory.getLong("bmwCategoryId"))
                        .put("categoryName", selectedCategory.getString("bmwCategoryName"))
                        .put("subcategoryId", subCategory.getBmwSubcategoryId())
                        .put("subcategoryName", subCategory.getBmwSubcategoryName())
                        .put("quantityGrams", Double.parseDouble(grams)));
            } catch (Exception e) {
                CD.showDialog(this, "Something went wrong.");
                return;
            }
            // Adds the same parsed value that went into the entry; for example, 250 followed by
            // 100.5 gives 350.5.
            totalQuantity += Double.parseDouble(grams);
            TextView row = new TextView(this);
            row.setText(selectedCategory.optString("bmwCategoryName") + " - " + subCategory.getBmwSubcategoryName() + ": " + grams + " g");
            llItemsContainer.addView(row);
            tvTotalEntries.setText("Entries: " + entries.length());
            tvTotalQuantity.setText("Total: " + totalQuantity + " g");
            etQuantity.setText("");
        }
    }

    private void save() {
        if (entries.length() == 0) {
            CD.showDialog(this, "Please add at least one entry to save.");
            return;
        }
        try {
            // Sends every entry at once under the key entries. They are cleared only when the save
            // reply succeeds, so a failed save keeps them for another try.
            request(Econstants.bmw_save_waste_generated, TaskType.SAVE_WASTE_GENERATED, new JSONObject().put("entries", entries));
        } catch (Exception e) {
            CD.showDialog(this, "Something went wrong.");
        }
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        // The body is parsed before either status is checked. The reply counts as success only
        // when both the HTTP code and the status inside the body equal 200.
        SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
        if (!result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK)) || !response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
            // On failure the body's message is shown and no state changes, whatever the task type.
            CD.showDialog(this, response.getMessage());
        } else if (TaskType.BMW_CATEGORY == taskType) {
            // Each colour chip gets its category; a colour the server does not list stays hidden.
            JSONArray categories = new JSONArray(response.getData());
            // Matching ignores case, so a server name of "YELLOW" matches a chip reading Yellow.
            // If two categories share a name, the last match becomes the chip's tag.
            for (Chip chip : chips) {
                chip.setVisibility(Chip.GONE);
                for (int i = 0; i < categories.length(); i++) {
                    if (categories.getJSONObject(i).getString("bmwCategoryName").equalsIgnoreCase(chip.getText().toString())) {
                        chip.setTag(categories.getJSONObject(i));
                        chip.setVisibility(Chip.VISIBLE);
                    }
                }
            }
        } else if (TaskType.BMW_CATEGORY_SUB == taskType) {
            // Replaces the spinner's list. A non-empty list selects its first item, so addEntry
            // then finds a subcategory.
            spBmwWasteSubCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                    JsonParse.parseBmwSubCategories(response.getData())));
        } else if (TaskType.SAVE_WASTE_GENERATED == taskType) {
            while (entries.length() > 0) entries.remove(0);
            // Together with the loop above, which empties the final entries array in place, this
            // resets the batch so the next Add More starts fresh.
            totalQuantity = 0;
            llItemsContainer.removeAllViews();
            tvTotalEntries.setText("");
            tvTotalQuantity.setText("");
            showReport(JsonParse.parseWasteReport(response.getData()));
            CD.showDialog(this, response.getMessage());
        }
    }

    /** The day's waste: a line per category with its total, then a line per subcategory. */
    private void showReport(BmwWasteReportResponse report) {
        labelWasteReport.setText("Waste generated on " + report.getLog_date() + " (" + report.getStatus() + ")");
        // The table is rebuilt from scratch, so a second report replaces the first instead of
        // stacking under it.
        llTableContainer.removeAllViews();
        for (BmwWasteReport category : report.getWaste_report()) {
            TextView line = new TextView(this);
            line.setText(category.getCategory() + ": " + category.getTotal_quantity() + " g");
            llTableContainer.addView(line);
            // Each category line is followed by its subcategory lines, each indented by four
            // spaces.
            for (BmwWasteReportSubcategories subcategory : category.getSubcategories()) {
                TextView sub = new TextView(this);
                sub.setText("    " + subcategory.getSubcategory() + ": " + subcategory.getQuantity() + " g");
                llTableContainer.addView(sub);
            }
        }
        // Uses the report's own total figure rather than a sum of the lines above.
        tvTableGrandTotal.setText("Grand total: " + report.getTotal_quantity() + " g");
    }
}
