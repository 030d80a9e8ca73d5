/*
 * Shows the patient passed in through the intent and records the OPD charge paid for a
 * consultation. On creation it fills the patient header, requests consultation types from the
 * server for the searchable spinner, and wires the listeners: picking a type stores its charges,
 * typing in the online or cash field recomputes the total, and the reason checkbox shows or hides
 * the remarks area. The proceed button compares the total with the charges and demands a reason
 * and remarks when they differ, then posts an encrypted JSON record. Both network replies arrive
 * in onTaskCompleted, told apart by task type, and leaving the screen clears the shared
 * PatientRecords store.
 */
package com.zalvitia.hp.origami.activities.opd;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalvitia.hp.origami.Adapter.ConsultationTypeSpinnerAdapter;
import com.zalvitia.hp.origami.InvoiceItemRequestDTO;
import com.zalvitia.hp.origami.Modals.ConsultationTypePojo;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the async callback so that the consultation-type GET and the charges POST both report
 * back to onTaskCompleted on this activity.
 */
public class PatientDetailActivityOpd extends AppCompatActivity implements AsyncTaskListenerObject {

    // Views
    private TextView tvPatientName, tvGenderAge, tvMobile, tvAddress, tvEmergencyContact, tvCareof, tvFollowUpDate;
    private ImageView imgPatient;
    private Button btnBack, btnProceed;
    /**
     * Dialog helper used for every validation, connectivity and server message on this screen.
     */
    private CustomDialog CD = new CustomDialog();

    // Data
    private PatientsGeneric patient = null;
    private String id = null;
    /**
     * Sum of online and cash as of the last calculateTotal call; it stays 0 until the user types
     * in either field.
     */
    double total_ = 0.0 ;
    /**
     * Charges of the selected consultation type; 0 until the spinner reports a selection.
     */
    double charges_ = 0.0 ;
    SearchableSpinner spConsultationType;
    EditText etOnline, etCash;

    /**
     * Null until the spinner reports a selection, and proceed refuses to continue while it is
     * null.
     */
    ConsultationTypePojo selectedConsultationType ;

    /**
     * Parsed amounts from the last calculateTotal call; these stored values, not the live field
     * text, go into the saved payload.
     */
    double online , cash ;

    CheckBox cbReason;
    EditText etReason;

    TextView tvTotal, tvDescription, tvCharges;

    LinearLayout layoutReason;

    /**
     * Built only when a non-empty consultation type list arrives from the server.
     */
    ConsultationTypeSpinnerAdapter consultationTypeSpinnerAdapter ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_opd_charges);

        // Get data from intent
        patient = (PatientsGeneric) getIntent().getSerializableExtra("patient_object");
        // Every later step reads the patient, so a missing extra stops the screen at once instead
        // of failing later on a null.
        if (patient == null) {
            throw new AssertionError();
        }

        // The permission request runs only on API level 33 and above.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions();
        }

        initViews();
        setPatientDetails(patient);
        setupClickListeners();

        try {
            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject uploadObject = new UploadObject();

                uploadObject.setUrl("https://www.portal.example/app/api/version_two");
                uploadObject.setMethordName("/consultation_type");
                uploadObject.setTasktype(TaskType.CONSULTATION_TYPE);

                // The reply comes back asynchronously to onTaskCompleted with CONSULTATION_TYPE;
                // until then the spinner has no adapter and no items.
                new Generic_Async_Get(this, this, TaskType.CONSULTATION_TYPE).execute(uploadObject);
            } else {
                CD.showDialog(PatientDetailActivityOpd.this, "Internet not Available. " +
                        "Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(PatientDetailActivityOpd.this, "Something Bad happened . " +
                    "Please reinstall the application and try again.");
        }


        // Selection events fire only once the adapter is set in onTaskCompleted, so registering
        // the listener after the request has started misses nothing.
        spConsultationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ConsultationTypePojo selected = (ConsultationTypePojo) parent.getItemAtPosition(position);
                selectedConsultationType = selected;
                // The charges label and the description both come from the selected item, and they
                // change each time the selection changes.
                tvCharges.setText("Charges: (₹)  "+selectedConsultationType.getConsultationCharges());
                tvDescription.setText(selectedConsultationType.getConsultationDesc()); // Set the description

                // remember the charges of the selected consultation type
                charges_ = selectedConsultationType.getConsultationCharges() ;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }


        });


        // One watcher serves both amount fields; onTextChanged recalculates on every keystroke, so
        // total_ follows the text as it is typed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        etOnline.addTextChangedListener(textWatcher);
        etCash.addTextChangedListener(textWatcher);


        // The checkbox here only changes visibility; proceed reads its checked state separately
        // when it validates.
        cbReason.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutReason.setVisibility(View.VISIBLE);
                } else {
                    layoutReason.setVisibility(View.GONE);
                }
            }
        });


    }


    /**
     * Reads both fields and stores the parsed amounts and their sum. For example, online "300"
     * with an empty cash field gives 300.0 + 0 = 300.0, shown as "Total amount (Online + Cash)
     * 300.0 (₹)".
     */
    private void calculateTotal() {
        String onlineStr = etOnline.getText().toString().trim();
        String cashStr = etCash.getText().toString().trim();

        this.online = parseAmount(onlineStr);
        this.cash = parseAmount(cashStr);

        this.total_ = online + cash;

        tvTotal.setText("Total amount (Online + Cash) " + total_ + " (₹)");
    }

    /** An empty or non-numeric amount (such as a lone ".") counts as 0. */
    private static double parseAmount(String text) {
        try {
            // Callers pass trimmed text, so an input of only spaces counts as empty and gives 0.
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            // A malformed amount gives 0 instead of throwing, so a half-typed number never breaks
            // the text watcher.
            return 0;
        }
    }


    /**
     * Must run before setPatientDetails, setupClickListeners and the listener setup in onCreate,
     * because all of them dereference these fields.
     */
    private void initViews() {
        // Initialize all view references
        tvFollowUpDate = findViewById(R.id.tvFollowUpDate);
        btnProceed = findViewById(R.id.btnProceed);
        btnBack = findViewById(R.id.btnBack);

        imgPatient = findViewById(R.id.imgPatient);
        tvPatientName = findViewById(R.id.tvPatientName);
        tvGenderAge = findViewById(R.id.tvGenderAge);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);
        tvEmergencyContact = findViewById(R.id.tvEmergencyContact);
        tvCareof = findViewById(R.id.tvCareof);
        spConsultationType = findViewById(R.id.spConsultationType);
        etOnline = findViewById(R.id.etOnline);
        etCash = findViewById(R.id.etCash);
        cbReason = findViewById(R.id.cbReason);

        tvTotal = findViewById(R.id.tvTotal);

        etReason = findViewById(R.id.etReason);
        tvDescription= findViewById(R.id.tvDescription);
        tvCharges = findViewById(R.id.tvCharges);
        layoutReason = findViewById(R.id.layoutReason);
    }

    // Set all patient data to UI
    private void setPatientDetails(PatientsGeneric p) {

        // Any gender name other than "Male", compared without case, shows the female drawable.
        String genderName = p.getGender().getGenderName();

        imgPatient.setImageResource(
                genderName.equalsIgnoreCase("Male") ? R.drawable.male : R.drawable.female
        );

        tvPatientName.setText(p.getPatientName());


        // Shown as the gender name, a space and comma, the age, then the age unit name.
        tvGenderAge.setText(
                p.getGender().getGenderName() + " ,"+ p.getPatientAge() + " " + p.getAgeId().getAgeName()
        );

        // The mobile number is held as a long, so it is converted to text before display.
        tvMobile.setText(Long.toString(p.getPatientMobile()));

        tvAddress.setText(p.getAddress());

        tvEmergencyContact.setText("Emergency Contact: " + Long.toString(p.getEmergencyMobile()));

        tvCareof.setText("Care Of: " + p.getCareOf());

    }


    // Click Listeners
    private void setupClickListeners() {
        // Back clears the PatientRecords singleton before finishing; onDestroy clears it again
        // when the activity is torn down.
        btnBack.setOnClickListener(v -> {
            // Clear any stored data if needed
            PatientRecords.getInstance().clear();

            finish(); // Closes the current activity
        });

        btnProceed.setOnClickListener(v -> {
            // Without a selected type there is neither a charge to compare against nor an id to
            // send.
            if (selectedConsultationType == null) {
                CD.showDialog(PatientDetailActivityOpd.this, "Please select the consultation type.");
                return;
            }
            // remarks validation

            String remarks = etReason.getText().toString().trim();

            // Comparison to the paisa done at click time, so the order of selecting a type and
            // typing amounts does not matter. Example: charges 500, online 300 and cash 200 give
            // 500, so no reason is needed. Cash 250 gives 550, so a reason is required.
            if(Math.round(total_ * 100) == Math.round(charges_ * 100)) {

                // When the amounts match, the reason inputs are reset and locked, so the payload
                // carries variationCheck false and empty remarks.
                cbReason.setChecked(false);
                cbReason.setEnabled(false);
                etReason.setText("");
                etReason.setEnabled(false);

            }
            else
            {
                // Re-enabled here because an earlier click with matching amounts may have disabled
                // them.
                cbReason.setEnabled(true);
                etReason.setEnabled(true);

                // A mismatch needs both a checked reason box and non-empty remarks before the
                // request is sent.
                if (!cbReason.isChecked()) {
                    CD.showDialog(PatientDetailActivityOpd.this, "Total amount does not match " +
                            "consultation charges. Please select reason for variation.");
                    return;
                } else if (remarks.isEmpty()) {
                    CD.showDialog(PatientDetailActivityOpd.this, "Please enter remarks for the variation.");
                    return;
                }
            }


            JSONObject jsonObject = new JSONObject();

            // Connectivity is checked again at click time, because it may have changed since the
            // screen opened.
            if (AppStatus.getInstance(PatientDetailActivityOpd.this).isOnline()) {

                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://www.portal.example/app/api/version_two");
                uploadObject.setMethordName("/save_patient_opd_charges");
                uploadObject.setTasktype(TaskType.SAVE_PATIENT_OPD_CHARGES);

                try {

                    // online, cash and total_ come from the last calculateTotal call and are not
                    // read again from the fields.
                    jsonObject.put("patientId", patient.getPatientId() );
                    jsonObject.put("consultationTypeId", selectedConsultationType.getConsultationTypeId() );
                    jsonObject.put("onlineAmount", online );
                    jsonObject.put("cashAmount", cash );
                    jsonObject.put("totalAmount", total_ );
                    jsonObject.put("variationCheck", cbReason.isChecked() );
                    jsonObject.put("remarks", etReason.getText().toString().trim() );



                    System.out.println(jsonObject.toString());
                    // The JSON text is encrypted and becomes the request parameter for the POST.
                    uploadObject.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception ex) {
                    Log.e("Exception: ", ex.getLocalizedMessage());
                    ex.printStackTrace();
                }

                // The reply comes back asynchronously to onTaskCompleted with
                // SAVE_PATIENT_OPD_CHARGES.
                new Generic_Async_Post(this, this, TaskType.SAVE_PATIENT_OPD_CHARGES).execute(uploadObject);

            } else {

                CD.showDialog(PatientDetailActivityOpd.this, "Internet not Available. " +
                        "Please Connect to Internet and try again.");

            }
        });
    }




    // Permissions
    private void requestPermissions() {
        // Only READ_EXTERNAL_STORAGE is checked; if it is already granted, none of the listed
        // permissions are requested.
        if (ContextCompat.checkSelfPermission(
                getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {

            String[] PERMISSIONS = {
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
            };

            // Request code 0 is used, and the result is not handled in this class.
            requestPermissions(PERMISSIONS, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing here also covers exits that bypass the back button, such as system back or the
        // activity being finished.
        super.onDestroy();
        // Clear singleton when user leaves this screen
        PatientRecords.getInstance().clear();
    }

    /**
     * Each task type is handled by its own independent if block. The HTTP status is compared as
     * the text "200" with the reply's response code, and the consultation-type branch then checks
     * a second status inside the parsed body.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet objectGeneric, TaskType taskType) throws JSONException {

        if (TaskType.CONSULTATION_TYPE == taskType) {
            System.out.println(objectGeneric.toString());

            if (objectGeneric.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {

                SuccessResponse response = JsonParse.getSuccessResponse(objectGeneric.getResponse());

                if (response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is ", response.getData());

                    List<ConsultationTypePojo> consultationTypePojos =
                            JsonParse.parseConsultationTypes(response.getData());

                    // A null or empty list leaves the spinner without an adapter, so no type can
                    // be selected and proceed keeps showing its selection prompt.
                    if (consultationTypePojos != null && consultationTypePojos.size() > 0) {

                        consultationTypeSpinnerAdapter =
                                new ConsultationTypeSpinnerAdapter(this, android.R.layout.simple_spinner_item, consultationTypePojos);
                        spConsultationType.setAdapter(consultationTypeSpinnerAdapter);

                    } else {
                        CD.showDialog(PatientDetailActivityOpd.this, "No Consultation Types Found!");
                    }
                } else {
                    CD.showDialog(PatientDetailActivityOpd.this, "No Data Found");
                }
            } else {
                CD.showDialog(PatientDetailActivityOpd.this, "Error: " + objectGeneric.getResponseCode());
            }
        }

        if (TaskType.SAVE_PATIENT_OPD_CHARGES == taskType) {
            System.out.println(objectGeneric.toString());

            if (objectGeneric.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                // The same response body is parsed twice: once for the success message and once
                // for the invoice data, tagged "OPD".
                SuccessResponse response = JsonParse.getSuccessResponseDownloadInvoice(objectGeneric.getResponse());
                InvoiceItemRequestDTO invoiceDTO =
                        JsonParse.getInvoiceRequestDTO(objectGeneric.getResponse(), "OPD");
                // The invoice dialog is shown only when invoice data could be parsed; otherwise a
                // plain error dialog is shown.
                if (invoiceDTO != null) {
                    CD.showDismissActivityDialogInvoice(PatientDetailActivityOpd.this,
                            response.getMessage(), invoiceDTO);
                } else {
                    CD.showDialog(PatientDetailActivityOpd.this, "Invoice data missing in response.");
                }
            } else {
                // A non-200 code is shown to the user as it was received.
                CD.showDialog(PatientDetailActivityOpd.this, "Error: " + objectGeneric.getResponseCode());
            }
        }



    }
}
