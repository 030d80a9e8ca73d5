/*
 * Builds a lab bill for the patient in the patient_object extra. It shows the patient's header,
 * loads the lab's tests by GET, and takes the chosen tests from a filterable multi-choice dialog.
 * Two running figures drive the checks: charges_, the sum of the chosen tests' prices set by
 * onTestSelected, and total_, online plus cash recomputed on every keystroke. proceed compares the
 * two, requires a ticked reason and remarks when they differ, then POSTs the encrypted bill.
 * onTaskCompleted routes both replies by TaskType, either storing the tests or opening the invoice
 * dialog.
 */
package com.zalvitia.hp.origami.activities.lab_revivve;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.InvoiceItemRequestDTO;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.TestsPojo;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.interfaces.OnTestSelectedListener;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.Econstants;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Lab test charges for one patient (the patient_object extra): the tests the lab offers are picked
 * from a searchable list, shown as cards with their prices and total, and paid online plus cash.
 * A total that differs from the tests' total needs the variation reason and remarks, as on the
 * OPD charges screen. Proceed saves the bill and shows its invoice.
 */
public class PatientDetailActivityLabRevive extends AppCompatActivity implements AsyncTaskListenerObject, OnTestSelectedListener {
    private final CustomDialog CD = new CustomDialog();
    private PatientsGeneric patient;
    /**
     * Filled only by a successful GET_TESTS reply; until then showTests reports that no tests were
     * found.
     */
    private List<TestsPojo> tests = new ArrayList<>();
    /**
     * Replaced as a whole by onTestSelected. proceed requires it to be non-empty and sends the ids
     * of its tests.
     */
    private List<TestsPojo> selectedTests = new ArrayList<>();
    /**
     * charges_ is the sum of the chosen tests' prices and total_ is the amount typed. proceed
     * compares them directly.
     */
    private double charges_, total_;
    private EditText etOnline, etCash, etReason;
    private CheckBox cbReason;
    private TextView tvTotal, tvGrossTotal;
    private LinearLayout llItemsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_lab_charges);
        patient = (PatientsGeneric) getIntent().getSerializableExtra("patient_object");
        if (patient == null) {
            // The screen cannot work without the patient, so a missing extra stops it here, before
            // any view reads the patient.
            throw new AssertionError();
        }
        ((ImageView) findViewById(R.id.imgPatient)).setImageResource(
                patient.getGender().getGenderName().equalsIgnoreCase("Male") ? R.drawable.male : R.drawable.female);
        ((TextView) findViewById(R.id.tvPatientName)).setText(patient.getPatientName());
        ((TextView) findViewById(R.id.tvGenderAge)).setText(patient.getGender().getGenderName() + " ," + patient.getPatientAge() + " " + patient.getAgeId().getAgeName());
        ((TextView) findViewById(R.id.tvMobile)).setText(Long.toString(patient.getPatientMobile()));
        ((TextView) findViewById(R.id.tvAddress)).setText(patient.getAddress());
        ((TextView) findViewById(R.id.tvEmergencyContact)).setText("Emergency Contact: " + patient.getEmergencyMobile());
        ((TextView) findViewById(R.id.tvCareof)).setText("Care Of: " + patient.getCareOf());
        etOnline = findViewById(R.id.etOnline);
        etCash = findViewById(R.id.etCash);
        etReason = findViewById(R.id.etReason);
        cbReason = findViewById(R.id.cbReason);
        tvTotal = findViewById(R.id.tvTotal);
        tvGrossTotal = findViewById(R.id.tvGrossTotal);
        llItemsContainer = findViewById(R.id.llItemsContainer);

        // One watcher serves both amount fields, so an edit to either recomputes the sum from
        // both. For example, online 300 and cash 200 give total_ 500.0.
        TextWatcher totalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String online = etOnline.getText().toString().trim(), cash = etCash.getText().toString().trim();
                // An empty field counts as 0.
                total_ = (online.isEmpty() ? 0 : Double.parseDouble(online)) + (cash.isEmpty() ? 0 : Double.parseDouble(cash));
                tvTotal.setText("Total amount (Online + Cash) " + total_ + " (₹)");
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        etOnline.addTextChangedListener(totalWatcher);
        etCash.addTextChangedListener(totalWatcher);
        cbReason.setOnCheckedChangeListener((button, checked) ->
                findViewById(R.id.layoutReason).setVisibility(checked ? View.VISIBLE : View.GONE));
        findViewById(R.id.btnSelect).setOnClickListener(v -> showTests());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnProceed).setOnClickListener(v -> proceed());

        if (AppStatus.getInstance(this).isOnline()) {
            UploadObject uploadObject = new UploadObject();
            uploadObject.setUrl(Econstants.base_url);
            uploadObject.setMethordName(Econstants.getTestsNew);
            uploadObject.setTasktype(TaskType.GET_TESTS);
            // The tests are fetched once at start. Until the reply arrives, tests stays empty and
            // Select shows "No Tests Found!".
            new Generic_Async_Get(this, this, TaskType.GET_TESTS).execute(uploadObject);
        } else {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
        }
    }

    /** The searchable list of the lab's tests; Select hands the ticked ones to onTestSelected. */
    private void showTests() {
        if (tests.isEmpty()) {
            CD.showDialog(this, "No Tests Found!");
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_test_list);
        ListView list = dialog.findViewById(R.id.resultListView);
        // shown is the filtered list and ticked is a working copy of the selection, so closing the
        // dialog without Select leaves selectedTests unchanged.
        List<TestsPojo> shown = new ArrayList<>(tests);
        List<TestsPojo> ticked = new ArrayList<>(selectedTests);
        ArrayAdapter<TestsPojo> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, shown);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        Runnable check = () -> {
            // Checks belong to positions in shown, so they are reapplied from ticked after each
            // filter by matching the test objects.
            for (int i = 0; i < shown.size(); i++) list.setItemChecked(i, ticked.contains(shown.get(i)));
        };
        check.run();
        list.setOnItemClickListener((parent, view, position, id) -> {
            // In multiple-choice mode the click has already toggled the row, so its new state
            // decides whether the test joins or leaves ticked.
            if (list.isItemChecked(position)) ticked.add(shown.get(position)); else ticked.remove(shown.get(position));
        });
        ((EditText) dialog.findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                shown.clear();
                for (TestsPojo test : tests) {
                    // Case-insensitive substring match on the trimmed query; an empty query shows
                    // every test again. For example, "hb" matches "HbA1c".
                    if (test.getTestName().toLowerCase().contains(s.toString().trim().toLowerCase())) shown.add(test);
                }
                adapter.notifyDataSetChanged();
                // notifyDataSetChanged alone would leave the checks at their old positions, hence
                // the re-run.
                check.run();
            }
        });
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dialog.dismiss();
            // Only Select commits the ticked list.
            onTestSelected(ticked);
        });
        dialog.show();
    }

    @Override
    public void onTestSelected(List<TestsPojo> chosen) {
        selectedTests = chosen;
        llItemsContainer.removeAllViews();
        charges_ = 0;
        for (TestsPojo test : chosen) {
            // Cards are rebuilt from scratch, so a test removed in the dialog loses its card and
            // its price. For example, tests priced 150 and 250 show "Tests total: 400.0 (₹)".
            View card = getLayoutInflater().inflate(R.layout.medical_tests_card_view, llItemsContainer, false);
            ((TextView) card.findViewById(R.id.testTV)).setText(test.getTestName());
            ((TextView) card.findViewById(R.id.amount)).setText("₹ " + test.getTestPrice());
            llItemsContainer.addView(card);
            charges_ += test.getTestPrice();
        }
        tvGrossTotal.setText("Tests total: " + charges_ + " (₹)");
    }

    private void proceed() {
        if (selectedTests.isEmpty()) {
            CD.showDialog(this, "Please add at least one test.");
            return;
        }
        String remarks = etReason.getText().toString().trim();
        // Three cases. Equal amounts clear any reason. Unequal amounts with no tick, or with empty
        // remarks, stop with a message. Otherwise the bill is sent. For example, tests totalling
        // 400 against 300 online plus 50 cash need the box ticked and remarks entered.
        if (total_ == charges_) {
            cbReason.setChecked(false);
            // Cleared so that a matching bill is sent with variationCheck false and empty remarks.
            etReason.setText("");
        } else if (!cbReason.isChecked()) {
            CD.showDialog(this, "Total amount does not match consultation charges. Please select reason for variation.");
            return;
        } else if (remarks.isEmpty()) {
            CD.showDialog(this, "Please enter remarks for the variation.");
            return;
        }
        // The connection is checked only after validation, so input errors are reported even when
        // offline.
        if (!AppStatus.getInstance(this).isOnline()) {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            return;
        }
        UploadObject uploadObject = new UploadObject();
        uploadObject.setUrl(Econstants.base_url);
        uploadObject.setMethordName(Econstants.savePatientTestLabRevive);
        uploadObject.setTasktype(TaskType.SAVE_PATIENT_LAB_TEST_CHARGES);
        try {
            JSONArray testIds = new JSONArray();
            // Only the ids of the chosen tests are sent, in the order they were selected.
            for (TestsPojo test : selectedTests) testIds.put(test.getTestId());
            String online = etOnline.getText().toString().trim(), cash = etCash.getText().toString().trim();
            // The whole JSON body is encrypted as one string, and that string becomes the POST
            // body.
            uploadObject.setParam(EncryptDecrypt.encrypt(new JSONObject().put("patientId", patient.getPatientId())
                    .put("tests", testIds).put("onlineAmount", online.isEmpty() ? 0 : Double.parseDouble(online))
                    .put("cashAmount", cash.isEmpty() ? 0 : Double.parseDouble(cash)).put("totalAmount", total_)
                    .put("variationCheck", cbReason.isChecked()).put("remarks", etReason.getText().toString().trim()).toString()));
        } catch (Exception e) {
            // Any failure while building or encrypting the body stops here, before anything is
            // sent.
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
            return;
        }
        new Generic_Async_Post(this, this, TaskType.SAVE_PATIENT_LAB_TEST_CHARGES).execute(uploadObject);
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        // A non-200 HTTP code is reported for either task before any body is parsed.
        if (!result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
            CD.showDialog(this, "Error: " + result.getResponseCode());
        } else if (TaskType.GET_TESTS == taskType) {
            SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
            // The status inside the body must also be 200 before the test list is replaced.
            if (response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                tests = JsonParse.parseTests(response.getData());
            } else {
                CD.showDialog(this, response.getMessage());
            }
        } else if (TaskType.SAVE_PATIENT_LAB_TEST_CHARGES == taskType) {
            SuccessResponse response = JsonParse.getSuccessResponseDownloadInvoice(result.getResponse());
            // The invoice is read from the same reply with the type "LAB". The invoice dialog
            // appears only when that data is present.
            InvoiceItemRequestDTO invoiceDTO = JsonParse.getInvoiceRequestDTO(result.getResponse(), "LAB");
            if (invoiceDTO != null) {
                CD.showDismissActivityDialogInvoice(this, response.getMessage(), invoiceDTO);
            } else {
                CD.showDialog(this, "Invoice data missing in response.");
            }
        }
    }
}
