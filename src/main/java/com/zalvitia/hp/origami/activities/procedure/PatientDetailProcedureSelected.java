/*
 * Shows the patient passed in the intent and a form for recording a performed procedure, then
 * saves the form and opens an invoice dialog built from the reply. onCreate binds the views, fills
 * the patient header and starts a GET for procedure types, which fills the type spinner. The
 * Proceed handler checks the fields in a fixed order, requires a type chosen from that spinner,
 * encrypts the form as JSON and posts it. Both network replies come back to onTaskCompleted, which
 * tells them apart by TaskType, and PatientRecords is cleared both on Back and in onDestroy.
 */
package com.zalvitia.hp.origami.activities.procedure;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalvitia.hp.origami.Adapter.ProcedureTypeSpinnerAdapter;
import com.zalvitia.hp.origami.InvoiceItemRequestDTO;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.ProcedureType;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;
import com.doi.spinnersearchable.SearchableSpinner;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is the listener for both network tasks it starts, so onTaskCompleted must branch
 * on the task type it receives.
 */
public class PatientDetailProcedureSelected extends AppCompatActivity implements AsyncTaskListenerObject {

    private SearchableSpinner proceduretype_sp;
    private SearchableSpinner procedurenature_sp;
    private TextView etDate;
    private EditText etProcedureName, etSurgeonName, etAnaestheristName, etAssistantName, etOutcome, etRemarks;
    ImageView imgPatient;
    private TextView tvPatientName, tvGenderAge, tvMobile, tvAddress, tvEmergencyContact, tvCareof;
    private Button btnProceed, btnBack;
    private PatientsGeneric patient = null;
    /**
     * Set only by the procedure type spinner's selection listener; while it is null, Proceed stops
     * at the procedure type check.
     */
    ProcedureType selectedProcedure;
    ProcedureTypeSpinnerAdapter procedureTypeSpinnerAdapter;
    CustomDialog CD = new CustomDialog();
    private ImageView imageOne, bottomImage;
    private ImageView imageTwo;
    private String[] list;
    /**
     * These labels are sent unchanged as procedureNature, so the server receives ELECTIVE or
     * EMERGENCY.
     */
    String[] procedureNatureOptions = {"ELECTIVE", "EMERGENCY"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_procedure_selected);

        // The screen cannot work without a patient, so a missing "patient_object" extra fails at
        // once with AssertionError rather than later inside setPatientDetails.
        patient = (PatientsGeneric) getIntent().getSerializableExtra("patient_object");

        if (patient == null) {
            throw new AssertionError();
        }
        // The permission request is made only on API 33 (TIRAMISU) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions();
        }

        etDate = findViewById(R.id.etDate);
        proceduretype_sp = findViewById(R.id.proceduretype_sp);
        procedurenature_sp = findViewById(R.id.procedurenature_sp);
        etProcedureName = findViewById(R.id.etProcedureName);
        etSurgeonName = findViewById(R.id.etSurgeonName);
        etAnaestheristName = findViewById(R.id.etAnaestheristName);
        etAssistantName = findViewById(R.id.etAssistantName);
        etOutcome = findViewById(R.id.etOutcome);
        etRemarks = findViewById(R.id.etRemarks);
        imgPatient = findViewById(R.id.imgPatient);
        tvPatientName = findViewById(R.id.tvPatientName);
        tvGenderAge = findViewById(R.id.tvGenderAge);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);
        tvEmergencyContact = findViewById(R.id.tvEmergencyContact);
        tvCareof = findViewById(R.id.tvCareof);
        btnProceed = findViewById(R.id.btnProceed);
        btnBack = findViewById(R.id.btnBack);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_dropdown_item, procedureNatureOptions);
        procedurenature_sp.setAdapter(adapter);

        // Must come after the findViewById calls above, because it writes into the header views.
        setPatientDetails(patient);
        // The date field only takes its value from the picker.
        etDate.setOnClickListener(v -> showDatePicker());
        setupClickListeners();
        proceduretype_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item
                selectedProcedure = (ProcedureType) parent.getItemAtPosition(position);
                // Every selection overwrites selectedProcedure, so the last choice is the one sent
                // with the save.
                System.out.println(selectedProcedure.getProcedureId());
                System.out.println(selectedProcedure.getProcedureName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        try {
            // Procedure types are fetched only when online; offline, the spinner gets no items and
            // Proceed will stop at the procedure type check.
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject upload = new UploadObject();
                upload.setUrl("https://www.clinic-portal.example/portal/api/version_two");
                upload.setMethordName("/getProceduresType");
                upload.setTasktype(TaskType.GET_PROCEDURE_TYPE);
                // The activity is both context and listener, so the reply arrives in
                // onTaskCompleted tagged GET_PROCEDURE_TYPE.
                Generic_Async_Get generic_async = new Generic_Async_Get(this, this, TaskType.GET_PROCEDURE_TYPE);
                generic_async.execute(upload);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }


        } catch (Exception ex) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }
    /**
     * Opens a picker preset to today, and the format keeps day first with a one-based month: since
     * Calendar months count from zero, day 5 with selectedMonth 2 is written as 05-03 followed by
     * the four-digit year.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(selectedYear, selectedMonth, selectedDay);

                    // Format date as dd-MM-yyyy and set TextView
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    etDate.setText(sdf.format(selectedDate.getTime()));
                }, year, month, day);

        // Set maximum date to today
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * Any gender name other than "Male", compared ignoring case, shows the female image; the
     * second line joins gender, age and age unit, so gender G, age 34 and unit U read "G ,34 U".
     */
    private void setPatientDetails(PatientsGeneric patient) {
        imgPatient.setImageResource(patient.getGender().getGenderName().equalsIgnoreCase("Male") ? R.drawable.male : R.drawable.female);
        tvPatientName.setText(patient.getPatientName());
        tvGenderAge.setText(patient.getGender().getGenderName() + " ," + patient.getPatientAge() + " " + patient.getAgeId().getAgeName());
        tvMobile.setText(Long.toString(patient.getPatientMobile()));
        tvAddress.setText(patient.getAddress());
        tvEmergencyContact.setText("Emergency Contact: " + Long.toString(patient.getEmergencyMobile()));
        tvCareof.setText("Care Of: " + patient.getCareOf());
    }

    private void setupClickListeners() {


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PatientRecords is cleared here before finishing, and onDestroy clears it again.
                PatientRecords.getInstance().clear();
                finish();
            }
        });
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = etDate.getText().toString().trim();
                // With nothing selected in the nature spinner, an empty string is sent as the
                // nature.
                String selectedNature = (procedurenature_sp.getSelectedItem() != null)
                        ? procedurenature_sp.getSelectedItem().toString()
                        : "";
                String procedureName = etProcedureName.getText().toString().trim();
                String surgeonName = etSurgeonName.getText().toString().trim();
                String anaestheristName = etAnaestheristName.getText().toString().trim();
                String assistantName = etAssistantName.getText().toString().trim();
                String outcome = etOutcome.getText().toString().trim();
                String remarks = etRemarks.getText().toString().trim();

                // Validation
                if (date.isEmpty()) {
                    etDate.setError("Date is required");
                    etDate.requestFocus();
                    CD.showDialog(PatientDetailProcedureSelected.this, "Please select Procedure Date");
                    return;
                }
                if (procedureName.isEmpty()) {
                    etProcedureName.setError("Procedure Name is required");
                    etProcedureName.requestFocus();
                    CD.showDialog(PatientDetailProcedureSelected.this, "Procedure Name is required");
                    return;
                }
                if (surgeonName.isEmpty()) {
                    etSurgeonName.setError("Surgeon Name is required");
                    etSurgeonName.requestFocus();
                    CD.showDialog(PatientDetailProcedureSelected.this, "Surgeon Name is required");
                    return;
                }
                if (outcome.isEmpty()) {
                    etOutcome.setError("Outcome is required");
                    etOutcome.requestFocus();
                    CD.showDialog(PatientDetailProcedureSelected.this, "Procedure Outcome is required");
                    return;
                }
                if (selectedProcedure == null) {
                    CD.showDialog(PatientDetailProcedureSelected.this, "Please select the Procedure Type");
                    return;
                }
                // The id of the type chosen in the spinner is what links the saved record to a
                // procedure type.
                Integer procedureSelected = selectedProcedure.getProcedureId();

                JSONObject json = new JSONObject();
                // Connectivity is checked only when Proceed is pressed, after all field checks
                // have passed.
                if (AppStatus.getInstance(PatientDetailProcedureSelected.this).isOnline()) {
                    UploadObject upload = new UploadObject();
                    upload.setUrl("https://www.clinic-portal.example/portal/api/version_two");
                    upload.setMethordName("/saveProcedurePerformed");
                    upload.setTasktype(TaskType.SAVE_PATIENT_PROCEDURE_PERFORMED);
                    try {
                        json.put("patientId", patient.getPatientId());
                        json.put("date", date);
                        json.put("procedureName", procedureName);
                        json.put("surgeonName", surgeonName);
                        json.put("outcome", outcome);
                        json.put("procedureId", procedureSelected);
                        json.put("procedureNature", selectedNature);
                        json.put("anaesthetistName", anaestheristName);
                        json.put("assistantName", assistantName);
                        json.put("remarks", remarks);
                        // The whole form is sent as one encrypted JSON string in the request
                        // parameter, keyed by the field names above.
                        upload.setParam(EncryptDecrypt.encrypt(json.toString()));
                    } catch (Exception ex) {

                        Log.e("Exception: ", ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }

                    // The reply reaches onTaskCompleted tagged SAVE_PATIENT_PROCEDURE_PERFORMED.
                    Generic_Async_Post generic_async = new Generic_Async_Post(PatientDetailProcedureSelected.this, PatientDetailProcedureSelected.this, TaskType.SAVE_PATIENT_PROCEDURE_PERFORMED);
                    generic_async.execute(upload);
                } else {
                    CD.showDialog(PatientDetailProcedureSelected.this, "Internet not Available. Please Connect to Internet and try again.");
                }

            }
        });
    }
    /**
     * Only READ_EXTERNAL_STORAGE is checked; if it is already granted, none of the listed
     * permissions is requested, and otherwise the whole list is requested together under request
     * code 0.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_MEDIA_IMAGES
            }, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs however the activity closes, so PatientRecords is also cleared when the user leaves
        // without pressing Back.
        super.onDestroy();

        // Always clear when activity is closed
        PatientRecords.getInstance().clear();
    }


    /**
     * The two task-type checks are independent ifs; a reply for any other task type does nothing.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws JSONException {

        if (TaskType.GET_PROCEDURE_TYPE == taskType) {
            System.out.println(result.toString());
            // The HTTP code is compared as text against "200", and the body's own status must also
            // read "200" before the list is parsed; otherwise the server's message or the code is
            // shown.
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse Response = JsonParse.getSuccessResponse(result.getResponse());
                if (Response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is ", Response.getData());

                    List<ProcedureType> procedureTypeList = JsonParse.parseProcedures(Response.getData());
                    // An empty list only shows a dialog and the spinner gets no items, so a
                    // procedure type cannot be chosen in this session.
                    if (!procedureTypeList.isEmpty()) {
                        procedureTypeSpinnerAdapter = new ProcedureTypeSpinnerAdapter(this, android.R.layout.simple_spinner_item, procedureTypeList);
                        proceduretype_sp.setAdapter(procedureTypeSpinnerAdapter);
                    } else {
                        CD.showDialog(this, "No Procedure Types Found!");
                    }

                } else {
                    CD.showDialog(this, Response.getMessage());
                }
            } else {
                CD.showDialog(this, "Error: " + result.getResponseCode());

            }
        }
        // The save reply needs only HTTP 200. The message comes from the unwrapped body, while the
        // invoice is parsed from the same raw reply with the tag "PROC"; without an invoice, only
        // an error dialog is shown.
        if (TaskType.SAVE_PATIENT_PROCEDURE_PERFORMED == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponseUp(result.getResponse());
                // Parse invoice here
                InvoiceItemRequestDTO invoiceRequestDTO = JsonParse.getInvoiceRequestDTO(result.getResponse(), "PROC");

                if (invoiceRequestDTO != null) {
                    CD.showDismissActivityDialogInvoice(this, successResponse.getMessage(), invoiceRequestDTO);
                } else {
                    CD.showDialog(this, "Invoice data missing in response.");
                }
            } else {
                CD.showDialog(this, "Error: " + result.getResponseCode());
            }
        }


    }
}
