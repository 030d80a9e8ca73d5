/*
 * Generic record-section form: a subclass passes a layout, an extra name, a pojo class and
 * view-id/field-name pairs, and this class moves values between the views and a JSONObject that
 * stands for the pojo. onCreate loads the incoming pojo into values and prefill copies it to the
 * views. The image pick adds file name and path keys to values. save reads every bound view back
 * into values and converts them to the pojo for the caller. Keys with no bound view, such as the
 * image paths, are kept in values from load to save.
 */
package com.zalvitia.hp.origami.activities.history;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One section of a medical record or follow-up. It is started for a result with its pojo as an
 * optional extra, prefills its views from it, and Save returns the pojo under the same extra name
 * with RESULT_OK. Each view is bound to a field of the pojo by name; a date field opens a picker;
 * imageOne and imageTwo pick an image, which is copied into the app's files so that the path the
 * parent uploads exists.
 */
public abstract class SectionActivity extends AppCompatActivity {
    private final int layout;
    private final String extra;
    private final Class<? extends Serializable> type;
    /**
     * LinkedHashMap keeps the constructor's pair order, so prefill and save visit the views in
     * that order.
     */
    protected final Map<Integer, String> fields = new LinkedHashMap<>();
    /**
     * Starts empty, so a new record with no extra gives empty strings from optString.
     */
    private JSONObject values = new JSONObject();
    protected CustomDialog CD = new CustomDialog();

    protected SectionActivity(int layout, String extra, Class<? extends Serializable> type, Object... idsAndFields) {
        this.layout = layout;
        this.extra = extra;
        this.type = type;
        // Each even index must be an Integer view id and the next a String field name. An odd
        // count makes the last read throw ArrayIndexOutOfBoundsException, and other types throw
        // ClassCastException.
        for (int i = 0; i < idsAndFields.length; i += 2) fields.put((Integer) idsAndFields[i], (String) idsAndFields[i + 1]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        Serializable given = getIntent().getSerializableExtra(extra);
        if (given != null) values = PatientRecords.toJson(given);
        prefill();
        View date = findViewById(R.id.etDate);
        if (date != null) date.setOnClickListener(v -> pickDate((TextView) v));
        // Each pair is a view id and the request code used for it, 1 or 2. onActivityResult maps
        // the code back to the imageOne or imageTwo keys.
        for (int[] image : new int[][]{{R.id.imageOne, 1}, {R.id.imageTwo, 2}}) {
            ImageView view = findViewById(image[0]);
            if (view == null) continue;
            view.setOnClickListener(v -> startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), image[1]));
            String path = values.optString(image[1] == 1 ? "imageOneFilePath" : "imageTwoFilePath");
            // Only a path that still exists on disk is decoded, so a path whose file is gone shows
            // no image.
            if (!path.isEmpty() && new File(path).exists()) view.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }

    /** Shows the values in the views; a spinner selects the item of that name. */
    protected void prefill() {
        for (Map.Entry<Integer, String> field : fields.entrySet()) {
            View view = findViewById(field.getKey());
            // An empty value leaves a text view as it is, so a new record keeps the layout's own
            // text.
            String value = values.optString(field.getValue());
            if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                // The adapter check covers a spinner whose items are not set yet. An unmatched
                // value leaves the selection unchanged, and if several items match, the last one
                // is selected.
                for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                    if (String.valueOf(spinner.getAdapter().getItem(i)).equals(value)) spinner.setSelection(i);
                }
            } else if (!value.isEmpty()) {
                ((TextView) view).setText(value);
            }
        }
    }

    /** Sets the items of a spinner field, then selects the saved one. */
    protected void setItems(Spinner spinner, Object[] items) {
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items));
        // Re-running prefill after the adapter is set is what selects the saved item, because the
        // first prefill in onCreate found no items.
        prefill();
    }

    private void pickDate(TextView view) {
        Calendar today = Calendar.getInstance();
        // DatePickerDialog months are zero-based, hence month + 1. Month index 0 prints as 01, so
        // the text reads dd-MM-yyyy with zero padding.
        new DatePickerDialog(this, (picker, year, month, day) -> view.setText(
                String.format(Locale.ENGLISH, "%02d-%02d-%04d", day, month + 1, year)),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves values and the image unchanged.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // Any request code other than 1 is treated as image two; onCreate sends only 1 and 2.
        String prefix = requestCode == 1 ? "imageOne" : "imageTwo";
        // The millisecond timestamp gives each pick a new file, so a second pick for the same slot
        // points the keys at the new copy while the older copy stays in the files directory.
        File file = new File(getFilesDir(), prefix + "_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // The keys come from the prefix, for example imageOneFileName and imageOneFilePath.
            // The second is the key onCreate reads to show the image again.
            values.put(prefix + "FileName", file.getName()).put(prefix + "FilePath", file.getAbsolutePath());
            ((ImageView) findViewById(requestCode == 1 ? R.id.imageOne : R.id.imageTwo)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } catch (Exception e) {
            CD.showDialog(this, "Could not read the image: " + e.getMessage());
        }
    }

    private void save() {
        try {
            for (Map.Entry<Integer, String> field : fields.entrySet()) {
                View view = findViewById(field.getKey());
                // A spinner with no selection gives null, which is stored as an empty string; text
                // values are trimmed.
                Object value = view instanceof Spinner ? ((Spinner) view).getSelectedItem() : ((TextView) view).getText();
                values.put(field.getValue(), value == null ? "" : value.toString().trim());
            }
        } catch (JSONException e) {
            // put fails only for a null name or a non-finite number, so the exception is rethrown
            // unchecked rather than shown to the user.
            throw new IllegalStateException(e);
        }
        // The result uses the extra name the activity was started with, so the caller reads it
        // back with the same key. Back finishes without setResult, which returns RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putExtra(extra, PatientRecords.fromJson(values, type)));
        finish();
    }
}
