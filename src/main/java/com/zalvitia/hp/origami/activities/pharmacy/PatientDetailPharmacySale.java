/*
 * Records a pharmacy sale for one patient, who is passed in through the launching intent; without
 * that patient the screen closes at once. The screen shows the patient's details and a list of
 * medicine rows that the adapter edits in place. It keeps a running online-plus-cash payment
 * total, updated from the payment fields and from the adapter's callback. Proceed runs a fixed
 * chain of checks over the chosen rows and builds a JSON payload, which is encrypted and posted
 * asynchronously. The server reply comes back through onTaskCompleted, which opens an invoice
 * dialog. The shared PatientRecords singleton is cleared both on Back and when the activity is
 * destroyed.
 */
package com.zalvitia.hp.origami.activities.pharmacy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.InvoiceItemRequestDTO;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.pharmacy.adapter.MedicineAdapter;
import com.zalvitia.hp.origami.activities.pharmacy.modal.MedicineItem;
import com.zalvitia.hp.origami.activities.pharmacy.modal.MedicineViewModel;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own network post: it passes itself to Generic_Async_Post, so the
 * save result arrives in onTaskCompleted.
 */
public class PatientDetailPharmacySale extends AppCompatActivity implements AsyncTaskListenerObject {

    private TextView etSaleDate;
    private TextView tvTotalCost;
    private RecyclerView rvMedicines;
    private Button btnAddMedicine;
    private Button btnProceed;
    private Button btnBack;

    private ImageView imgPatient;
    private TextView tvPatientName;
    private TextView tvGenderAge;
    private TextView tvMobile;
    private TextView tvAddress;
    private TextView tvEmergencyContact;
    private TextView tvCareof;

    /**
     * Required for the whole screen. Every later step dereferences it, which is why onCreate
     * finishes the activity when it is missing.
     */
    private PatientsGeneric patient = null;
    private MedicineAdapter adapter;
    private MedicineViewModel viewModel;

    private final CustomDialog CD = new CustomDialog();

    /**
     * The same list instance is handed to the adapter, so rows the adapter edits are the rows
     * Proceed validates. A row whose productId is 0 counts as an unselected placeholder.
     */
    private final List<MedicineItem> medicineList = new ArrayList<>();

    CheckBox cbVariation;
    EditText etRemarks;
    LinearLayout layoutReason;
    TextView tvTotal;
    EditText etOnline, etCash;

    /**
     * These hold the last values parsed from the payment fields and are 0 until a watcher or the
     * adapter callback first runs. Proceed reads these fields rather than re-parsing the
     * EditTexts.
     */
    double online, cash;
    /**
     * The sum of online and cash, compared against the medicine total at Proceed.
     */
    double total_ = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_pharmacy_sale);

        // The patient is expected under the extra key "patient_object" as a Serializable.
        patient = (PatientsGeneric) getIntent().getSerializableExtra("patient_object");

        // Returning right after finish() stops view setup from running against a null patient.
        if (patient == null) {
            finish();
            return;
        }

        viewModel = new ViewModelProvider(this).get(MedicineViewModel.class);

        // The media permission request is made only on API 33 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions();
        }

        // initViews must run first, because the later setup calls read the view fields it assigns.
        initViews();
        setupRecyclerView();
        setPatientDetails(patient);
        setupClickListeners();


        // One watcher is shared by both payment fields, so each keystroke in either field
        // recomputes total_.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotalFinal();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        etOnline.addTextChangedListener(watcher);
        etCash.addTextChangedListener(watcher);

        // Showing or hiding the reason layout follows the checkbox. When Proceed unchecks it on a
        // payment match, this listener fires and hides the layout.
        cbVariation.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                layoutReason.setVisibility(View.VISIBLE);
            } else {
                layoutReason.setVisibility(View.GONE);
            }

        });
    }

    /**
     * An empty or non-numeric field counts as 0. For example, online "150" and cash "" give total_ 150.0.
     */
    private void calculateTotalFinal() {

        online = safeParseDouble(etOnline);
        cash = safeParseDouble(etCash);

        total_ = online + cash;

        tvTotal.setText("Total amount (Online + Cash) " + total_ + " (₹)");
    }

    private void initViews() {
        etSaleDate = findViewById(R.id.etSaleDate);
        tvTotalCost = findViewById(R.id.tvTotalCost);
        rvMedicines = findViewById(R.id.rvMedicines);

        imgPatient = findViewById(R.id.imgPatient);
        tvPatientName = findViewById(R.id.tvPatientName);
        tvGenderAge = findViewById(R.id.tvGenderAge);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);
        tvEmergencyContact = findViewById(R.id.tvEmergencyContact);
        tvCareof = findViewById(R.id.tvCareof);

        btnProceed = findViewById(R.id.btnProceed);
        btnBack = findViewById(R.id.btnBack);
        btnAddMedicine = findViewById(R.id.btnAddMedicine);

        cbVariation = findViewById(R.id.cbReason);
        etRemarks = findViewById(R.id.etReason);
        layoutReason = findViewById(R.id.layoutReason);

        tvTotal = findViewById(R.id.tvTotal);
        etOnline = findViewById(R.id.etOnline);
        etCash = findViewById(R.id.etCash);
    }

    private void setupRecyclerView() {

        // calculateTotal is passed to the adapter as its callback, and the adapter shares
        // medicineList by reference.
        adapter = new MedicineAdapter(this, medicineList, this::calculateTotal, viewModel, rvMedicines);

        rvMedicines.setLayoutManager(new LinearLayoutManager(this));
        rvMedicines.setAdapter(adapter);
    }

    @SuppressLint("SetTextI18n")
    private void setupClickListeners() {

        etSaleDate.setOnClickListener(v -> showDatePicker());

        btnAddMedicine.setOnClickListener(v -> {
            // Adds a blank row at the end and notifies only that position. Rows left without a
            // product are dropped when Proceed runs.
            medicineList.add(new MedicineItem());
            adapter.notifyItemInserted(medicineList.size() - 1);
        });

        btnBack.setOnClickListener(v -> {
            // Clears the shared patient-record singleton before leaving, as onDestroy also does.
            PatientRecords.getInstance().clear();
            finish();
        });

        // The checks below run in order, and the first failure shows a dialog and returns, so
        // later checks and the upload never run for invalid input.
        btnProceed.setOnClickListener(v -> {

            // Step 1: Sale Date Validation
            String saleDate = etSaleDate.getText().toString().trim();
            // Only emptiness is checked here, since the date picker is the only code shown that
            // fills this field.
            if (saleDate.isEmpty()) {
                CD.showDialog(this, "Please select sale date.");
                return;
            }

            // Step 2: Medicine List Presence Check
            if (medicineList.isEmpty()) {
                CD.showDialog(this, "Please add at least one medicine.");
                return;
            }

            // Step 3: Filter out empty placeholder items (productId == 0 means not yet selected)
            List<MedicineItem> validItems = new ArrayList<>();
            // Only rows with a chosen product go forward. All later checks, totals and payload
            // items use validItems, not medicineList.
            for (MedicineItem item : medicineList) {
                if (item.getProductId() != 0) {
                    validItems.add(item);
                }
            }

            if (validItems.isEmpty()) {
                CD.showDialog(this, "Please select at least one medicine before proceeding.");
                return;
            }

            // Step 4: Validate the added items, one check across all items at a time

            // 4a. Batch number check
            for (MedicineItem item : validItems) {
                // The null check also guarantees a non-null batch for the duplicate key built
                // further down.
                if (item.getBatchNumber() == null || item.getBatchNumber().trim().isEmpty()) {
                    CD.showDialog(this, "Please select a batch for: " + item.getNameOfProduct());
                    return;
                }
            }

            // 4b. Quantity check
            for (MedicineItem item : validItems) {
                if (item.getQuantitySold() <= 0) {
                    CD.showDialog(this, "Please enter a valid quantity for: " + item.getNameOfProduct());
                    return;
                }
            }

            // 4c. Discount % check (must be 0–100)
            for (MedicineItem item : validItems) {
                // The valid range is 0 to 100 inclusive, with both ends allowed.
                if (item.getDiscountPercent() < 0) {
                    CD.showDialog(this, "Discount cannot be negative for: " + item.getNameOfProduct());
                    return;
                }
                if (item.getDiscountPercent() > 100) {
                    CD.showDialog(this, "Discount cannot exceed 100% for: " + item.getNameOfProduct());
                    return;
                }
            }

            // 4d. GST % check (must not be negative)
            for (MedicineItem item : validItems) {
                if (item.getGstPercent() < 0) {
                    CD.showDialog(this, "GST cannot be negative for: " + item.getNameOfProduct());
                    return;
                }
            }

            // Step 5: Expiry date check — block if today >= expiry
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            sdf.setLenient(false);
            // today carries the current time, while a parsed expiry date falls at midnight. An
            // expiry dated today is therefore already before now and gets blocked.
            Date today = new Date();

            for (MedicineItem item : validItems) {
                String exp = item.getExpiryDate();
                // A row with no expiry string skips this check, and so does one whose parse fails.
                if (exp == null || exp.trim().isEmpty()) continue;

                try {
                    Date expiryDate = sdf.parse(exp);
                    if (expiryDate != null && expiryDate.before(today)) {
                        CD.showDialog(this, "Batch " + item.getBatchNumber()
                                + " of " + item.getNameOfProduct()
                                + " has expired (" + exp + "). Please select a valid batch.");
                        return;
                    }
                } catch (ParseException e) {
                    // If parsing fails, log it and skip the check for this item
                    Log.e("EXPIRY_PARSE", "Could not parse expiry date: " + exp);
                }
            }

            // validate qty against stock
            for (MedicineItem item : validItems) {
                // This compares each row against that row's own stock figure.
                if (item.getQuantitySold() > item.getStockAvailable()) {
                    CD.showDialog(this,
                            "Quantity for " + item.getNameOfProduct() + " (Batch: " + item.getBatchNumber() + ") exceeds available stock (" + item.getStockAvailable() + ").");
                    return;
                }
            }


            // duplicate medicine + batch combination check
            Map<String, Boolean> comboMap = new HashMap<>();

            for (MedicineItem item : validItems) {

                // The key joins productId with the trimmed, lower-cased batch. For example, id 12
                // with batch " B01 " gives "12_b01", so "B01" and "b01" on two rows count as
                // duplicates.
                String key = item.getProductId() + "_" + item.getBatchNumber().trim().toLowerCase();

                if (comboMap.containsKey(key)) {
                    CD.showDialog(this,
                            "Duplicate entry: " + item.getNameOfProduct()
                                    + " with batch " + item.getBatchNumber()
                                    + " is added more than once.");
                    return;
                }

                comboMap.put(key, true);
            }


            // total quantity across all batches of same medicine against total stock
            Map<Long, Integer> qtyByMedicine = new HashMap<>();
            Map<Long, Integer> stockByMedicine = new HashMap<>();
            Map<Long, String> nameByMedicine = new HashMap<>();

            // Sums requested quantity and stock per productId across batches. For example, two
            // rows of product 7 asking for 3 and 4, each with stock 5, give 7 requested against 10
            // in stock.
            for (MedicineItem item : validItems) {

                long pid = item.getProductId();

                qtyByMedicine.put(pid,
                        qtyByMedicine.getOrDefault(pid, 0) + item.getQuantitySold());

                stockByMedicine.put(pid,
                        stockByMedicine.getOrDefault(pid, 0) + item.getStockAvailable());

                // The name kept for a product is the one from its last row.
                nameByMedicine.put(pid, item.getNameOfProduct());
            }

            // ── Step 5-C: Check qty vs total combined stock ───────────────────────
            for (Map.Entry<Long, Integer> entry : qtyByMedicine.entrySet()) {
                long pid = entry.getKey();
                int totalQtyRequested = entry.getValue();
                // Every id in qtyByMedicine was also added to stockByMedicine in the same loop, so
                // this unboxing finds a value.
                int totalStockAvailable = stockByMedicine.get(pid);

                if (totalQtyRequested > totalStockAvailable) {
                    CD.showDialog(this,
                            "Total quantity requested for " + nameByMedicine.get(pid)
                                    + " (" + totalQtyRequested + ") exceeds total stock across all batches ("
                                    + totalStockAvailable + ").");
                    return;
                }
            }

            //   Step 6: Payment Validation
            if (online < 0) {
                CD.showDialog(this, "Online payment amount cannot be negative.");
                return;
            }
            if (cash < 0) {
                CD.showDialog(this, "Cash payment amount cannot be negative.");
                return;
            }

            // The charge total counts valid rows only, unlike calculateTotal's displayed cost,
            // which counts every row.
            double totalAmount = 0;
            for (MedicineItem item : validItems) {
                totalAmount += item.getTotalAmount();
            }

            String remarks = etRemarks.getText().toString().trim();

            // Both sides are rounded to whole paise before comparing. For example, 99.999 and
            // 100.0 both become 10000 and match, while 99.99 (9999) does not.
            if (Math.round(total_ * 100) == Math.round(totalAmount * 100)) {

                // ✅ MATCH (to the paisa)
                cbVariation.setChecked(false);
                // On a match, the variation option is forced off, so the payload sends
                // variationCheck false and empty remarks.
                cbVariation.setEnabled(false);

                etRemarks.setText("");
                etRemarks.setEnabled(false);

            } else {

                // ❌ NOT MATCH
                cbVariation.setEnabled(true);  // allow user to check
                etRemarks.setEnabled(true);

                if (!cbVariation.isChecked()) {
                    CD.showDialog(this,
                            "Total payment (₹" + String.format("%.2f", total_) +
                                    ") does not match total charges (₹" + String.format("%.2f", totalAmount) +
                                    "). Please check 'Reason for Variation'.");
                    return;
                }

                // remarks was read before this branch ran, so it reflects what the user typed.
                if (remarks.isEmpty()) {
                    CD.showDialog(this, "Please enter remarks for the variation.");
                    return;
                }
            }

            //   Step 7: Build and Send JSON Payload
            try {
                JSONObject payload = new JSONObject();

                payload.put("patientId", patient.getPatientId());
                payload.put("saleDate", saleDate);
                payload.put("onlineAmount", online);
                payload.put("cashAmount", cash);
                payload.put("variationCheck", cbVariation.isChecked());
                // The remarks are read again here so that the cleared text from a match is what
                // gets sent.
                payload.put("remarks", etRemarks.getText().toString().trim());
                payload.put("totalAmount", totalAmount);


                JSONArray itemsArray = new JSONArray();
                for (MedicineItem item : validItems) {
                    JSONObject itemObj = new JSONObject();
                    // Each item carries its productId under the name medicineId, along with its
                    // batch, quantity, price, rates and expiry.
                    itemObj.put("medicineId", item.getProductId());
                    itemObj.put("batchNumber", item.getBatchNumber());
                    itemObj.put("quantitySold", item.getQuantitySold());
                    itemObj.put("mrp", item.getMrp());
                    itemObj.put("discountPercent", item.getDiscountPercent());
                    itemObj.put("gstPercent", item.getGstPercent());
                    itemObj.put("expiryDate", item.getExpiryDate());
                    itemsArray.put(itemObj);
                }
                payload.put("saleItems", itemsArray);

                Log.d("PHARMACY_SAVE", payload.toString());


                // The upload is attempted only when AppStatus reports connectivity; otherwise a
                // dialog asks the user to reconnect.
                if (AppStatus.getInstance(this).isOnline()) {

                    UploadObject uploadObject = new UploadObject();
                    uploadObject.setUrl("https://www.backend.example/app/api/version_two");
                    uploadObject.setMethordName("/savePatientSalePharmacy");
                    uploadObject.setTasktype(TaskType.SAVE_PATIENT_SALE_PHARMACY);

                    try {
                        // The whole payload string is encrypted and set as the request parameter.
                        String encryptedPayload = EncryptDecrypt.encrypt(payload.toString());
                        uploadObject.setParam(encryptedPayload);
                    } catch (Exception e) {
                        Log.e("ENCRYPT_ERROR", e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                    // The post runs asynchronously, and its result is delivered to onTaskCompleted
                    // with this same task type.
                    new Generic_Async_Post(PatientDetailPharmacySale.this, PatientDetailPharmacySale.this, TaskType.SAVE_PATIENT_SALE_PHARMACY).execute(uploadObject);
                } else {
                    CD.showDialog(PatientDetailPharmacySale.this, "Internet not Available. Please Connect to Internet and try again.");
                }

            } catch (JSONException e) {
                // A JSON build failure is rethrown unchecked, which ends the click handler.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Blank text gives 0.0, and unparseable text also gives 0.0. For example, "12.5" gives 12.5
     * and "abc" gives 0.0.
     */
    private double safeParseDouble(EditText et) {
        try {
            String v = et.getText().toString().trim();
            return v.isEmpty() ? 0.0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0.0; // Silently return 0 instead of crashing
        }
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(
                this,
                (view, year, month, day) -> {
                    // Only the chosen year, month and day are set; the time of day stays at now,
                    // and only the date is formatted.
                    Calendar selected = Calendar.getInstance();
                    selected.set(year, month, day);

                    // The sale date is stored as dd-MM-yyyy text, which is sent as-is in the
                    // payload.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    etSaleDate.setText(sdf.format(selected.getTime()));
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Capping at the current moment prevents picking a future sale date.
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.show();
    }

    private void setPatientDetails(PatientsGeneric patient) {


        // Any gender name other than "Male" (compared case-insensitively) shows the female
        // drawable.
        imgPatient.setImageResource(
                patient.getGender().getGenderName().equalsIgnoreCase("Male") ?
                        R.drawable.male :
                        R.drawable.female
        );

        tvPatientName.setText(patient.getPatientName());
        // Joins the gender name, the age number and the age unit name, with a comma after the
        // gender.
        tvGenderAge.setText(
                patient.getGender().getGenderName() + ", " +
                        patient.getPatientAge() + " " +
                        patient.getAgeId().getAgeName()
        );
        tvMobile.setText(String.valueOf(patient.getPatientMobile()));
        tvAddress.setText(patient.getAddress());
        tvEmergencyContact.setText("Emergency Contact: " + patient.getEmergencyMobile());
        tvCareof.setText("Care Of: " + patient.getCareOf());
    }

    /**
     * Repeats the payment sum from calculateTotalFinal and also refreshes the displayed cost over
     * every row; this is the callback the adapter receives.
     */
    private void calculateTotal() {

        online = safeParseDouble(etOnline);
        cash = safeParseDouble(etCash);

        total_ = online + cash;

        tvTotal.setText("Total amount (Online + Cash) " + total_ + " (₹)");

        double total = 0;

        // Placeholder rows are included here, so they add whatever getTotalAmount returns for
        // them.
        for (MedicineItem item : medicineList) {
            total += item.getTotalAmount();
        }

        tvTotalCost.setText("Total Cost ₹ " + total);
    }

    private void requestPermissions() {
        // Request code 0 is used for the request.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton even when the activity ends without Back being pressed.
        PatientRecords.getInstance().clear();
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws JSONException {

        if (taskType == TaskType.SAVE_PATIENT_SALE_PHARMACY) {

            System.out.println(result.toString());

            // The response code is held as text, so it is compared against "200" rather than as a
            // number.
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpsURLConnection.HTTP_OK))) {

                SuccessResponse response = JsonParse.getSuccessResponseUp(result.getResponse());
                // The invoice is parsed from the same response body with the "PHY" tag.
                InvoiceItemRequestDTO invoiceDTO = JsonParse.getInvoiceRequestDTO(result.getResponse(), "PHY");

                // A missing invoice gives a plain error dialog instead of the invoice dialog.
                if (invoiceDTO != null) {
                    CD.showDismissActivityDialogInvoice(
                            PatientDetailPharmacySale.this,
                            response.getMessage(),
                            invoiceDTO
                    );
                }

                else {
                    CD.showDialog(PatientDetailPharmacySale.this, "Invoice data missing in response.");
                }

            } else {
                // For any non-200 code, the raw code is shown to the user.
                CD.showDialog(PatientDetailPharmacySale.this, "Error: " + result.getResponseCode());
            }
        }
    }
}
