/*
 * Shows one patient's profile and lets the user open four sub-screens: history, examination,
 * diagnosis and procedure. Each section that comes back is merged into the shared PatientRecords
 * instance. Proceed saves the combined record with tags, a follow-up date and any image files.
 * onCreate reads the patient from the intent, fills the header, starts a tags GET and a records
 * POST, and both replies arrive through the onTaskCompleted overloads. Because the two requests
 * race, a records reply that lands before the tag list is parked in pendingRecords and replayed
 * once tags load, so saved tags can be preselected. In "ViewHistory" mode records are fetched by a
 * given id and the Proceed, date and tag controls are turned off.
 */
package com.zalvitia.hp.origami.activities.history;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.Documents;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.TagsPojo;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientDiagnosisPojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientExaminationPojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientHistoryPojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientProcedurePojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.Presentation.MultiSelectSpinner;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.generic.Generic_Async_Upload;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerFile;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.Econstants;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every network task it starts, passing this to the async helpers. One
 * onTaskCompleted overload takes a raw String reply and the other takes a ResponsePojoGet carrying
 * a response code and body.
 */
public class PatientDetailActivity extends AppCompatActivity implements AsyncTaskListenerObject, AsyncTaskListenerFile {

    /**
     * Multi-select tag picker. Its items are filled only after the tags request succeeds, and its
     * selection listener rewrites selectedNames on every change.
     */
    MultiSelectSpinner<TagsPojo> tagsSelection;
    private TextView tvPatientName, tvGenderAge, tvMobile, tvAddress, tvEmergencyContact, tvCareof, tvFollowUpDate;
    private ImageView imgPatient,tickHistory, tickExamination, tickProcedure, tickDiagnosis;
    private LinearLayout btnHistory, btnExamination, btnProcedure, btnDiagnosis;
    private Button btnProceed, btnBack;

    private CustomDialog customDialog = new CustomDialog();
    /**
     * Starts as the shared instance. It is replaced by whatever JsonParse.parsePatientRecords
     * returns when a records reply succeeds, while Back and onDestroy clear through
     * PatientRecords.getInstance().
     */
    private PatientRecords patientRecords = PatientRecords.getInstance();
    private PatientsGeneric patient = null;
    /**
     * Holds the chosen tag names, each followed by ", ". Choosing "Fever" and "Cough" gives
     * "Fever, Cough, ", which trim() at save time turns into "Fever, Cough,".
     */
    StringBuilder selectedNames = new StringBuilder();

    /**
     * Stays null until a GET_TAGS reply succeeds. The records handler uses null here as the signal
     * to defer tag preselection.
     */
    List<TagsPojo> TagsPojoList = null;
    /** A records reply with saved tags that came before the tag list; handled again once the list is in. */
    ResponsePojoGet pendingRecords;

    /**
     * Read from the intent extra "screen_tag". It decides between view-only history mode and the
     * editable flow in initViews and at the end of onCreate.
     */
    private String screenTag = null;

    /**
     * Set only in "ViewHistory" mode, from the intent's "id" extra, and sent as the record id in
     * the records request.
     */
    private String id= null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_details);

        // Get patient data from intent
        patient = (PatientsGeneric) getIntent().getSerializableExtra("patient_object");
        // The activity cannot work without a patient. A missing "patient_object" extra throws
        // AssertionError, so creation stops before any view is bound.
        if(patient != null){
            // Handle patient data
            System.out.println(patient.toString());
        }else{
            throw new AssertionError();
        }

        // Must be read before initViews, because initViews calls equalsIgnoreCase on screenTag to
        // switch controls off.
        screenTag = getIntent().getStringExtra("screen_tag");

        // Runtime permissions are requested only on API 33 and above; older versions skip the
        // request here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ → request permissions
            requestPermissions();
        }

        // Binds every view field first, since setPatientDetails, setupClickListeners and the
        // date-picker listener all dereference those fields.
        initViews();
        setPatientDetails(patient);
        setupClickListeners();

        // Set up follow-up date picker
        tvFollowUpDate.setOnClickListener(view -> showDatePicker());

        //Service Call to Get Tags
        try {
            // Starts the tags download. Its reply reaches the ResponsePojoGet overload of
            // onTaskCompleted with TaskType.GET_TAGS, where the spinner items are set.
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://www.clinic-records.example/records/api/version_two");
                uploadObject.setMethordName("/tags");
                uploadObject.setTasktype(TaskType.GET_TAGS);
                new Generic_Async_Get(this, this, TaskType.GET_TAGS).execute(uploadObject);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            // Any exception while checking connectivity or starting the task ends in this generic
            // dialog instead of a crash.
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }

        tagsSelection.setDefaultText("Select Options");

        // Clears the buffer and rebuilds it from the full current selection each time, so
        // deselected tags drop out and nothing is appended twice.
        tagsSelection.setListener(selectedItems -> {
            // Rebuild the tag list from the current selection
            selectedNames.setLength(0);
            for(TagsPojo tagsPojo : selectedItems){
                selectedNames.append(tagsPojo.getTagName()).append(", ");
            }
        });

        // Both branches send a GET_PATIENT_RECORDS request. They differ only in the "id" value:
        // the intent's id in history mode, an empty string otherwise.
        if(screenTag.equalsIgnoreCase("ViewHistory")){
             id = getIntent().getStringExtra("id");
            serviceCallGetAllRecords(id);
        }else{
            serviceCallGetLatestRecords();
        }
    }

    /**
     * Posts the patient id and the requested record id as one JSON string, encrypted with
     * EncryptDecrypt and set as the request param. The reply is handled under GET_PATIENT_RECORDS.
     */
    private void serviceCallGetAllRecords(String idFetched) {
        // Fetch patient records based on patient ID and specific ID
        //Service Call to Get the Patient Records
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://www.clinic-records.example/records/api/version_two");
                uploadObject.setMethordName("/getPatientRecords");
                uploadObject.setTasktype(TaskType.GET_PATIENT_RECORDS);

                // Prepare JSON payload
                JSONObject json = new JSONObject();
                // If building or encrypting the payload throws, the error is only logged and the
                // request below is still started.
                try {
                    json.put("patientId", Long.toString(patient.getPatientId()));
                    json.put("id", idFetched);

                    System.out.println(json.toString());


                    // The server receives the encrypted text, not plain JSON, so the same
                    // EncryptDecrypt scheme must match on both ends.
                    uploadObject.setParam(EncryptDecrypt.encrypt(json.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                // Generic_Async_Post is given this activity as both context and listener, so its
                // result arrives in onTaskCompleted.
                new Generic_Async_Post(this, this, TaskType.GET_PATIENT_RECORDS).execute(uploadObject);

            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    // Fetch latest patient records from server
    private void serviceCallGetLatestRecords() {
        //Service Call to Get the Patient Records
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://www.clinic-records.example/records/api/version_two");
                uploadObject.setMethordName("/getPatientRecords");
                uploadObject.setTasktype(TaskType.GET_PATIENT_RECORDS);

                // Prepare JSON payload
                JSONObject json = new JSONObject();
                try {
                    json.put("patientId", Long.toString(patient.getPatientId()));
                    json.put("id", ""); // Empty ID to fetch latest records

                    System.out.println(json.toString());


                    uploadObject.setParam(EncryptDecrypt.encrypt(json.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.GET_PATIENT_RECORDS).execute(uploadObject);

            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /**
     * Opens a date picker set to today. On confirm it writes the chosen date into tvFollowUpDate
     * as day-month-year with two-digit day and month, which is the text Proceed later validates
     * and saves.
     */
    private void showDatePicker(){
        // Get current date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Show DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view1, selectedYear, selectedMonth, selectedDay) -> {
                    // Get selected date
                    Calendar selectedDate = Calendar.getInstance();
                    // The picker's month is zero-based, like Calendar's, so it is passed straight
                    // through. Month index 2 formats as "03".
                    selectedDate.set(selectedYear, selectedMonth, selectedDay);

                    // Format the date to your desired format
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    String formattedDate = sdf.format(selectedDate.getTime());

                    // Set the formatted date to TextView
                    tvFollowUpDate.setText(formattedDate);
                }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Looks up every view from activity_patient_details. In "ViewHistory" mode it hides Proceed
     * and disables the date and tag controls, while the four section buttons stay usable.
     */
    private void initViews() {
        tvPatientName = findViewById(R.id.tvPatientName);
        tvGenderAge = findViewById(R.id.tvGenderAge);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);
        tvFollowUpDate = findViewById(R.id.tvFollowUpDate);
        tvEmergencyContact = findViewById(R.id.tvEmergencyContact);
        tvCareof = findViewById(R.id.tvCareof);
        imgPatient = findViewById(R.id.imgPatient);
        tickHistory = findViewById(R.id.tickHistory);
        tickExamination = findViewById(R.id.tickExamination);
        tickProcedure = findViewById(R.id.tickProcedure);
        tickDiagnosis = findViewById(R.id.tickDiagnosis);
        btnHistory = findViewById(R.id.btnHistory);
        btnExamination = findViewById(R.id.btnExamination);
        btnProcedure = findViewById(R.id.btnProcedure);
        btnDiagnosis = findViewById(R.id.btnDiagnosis);
        btnProceed = findViewById(R.id.btnProceed);
        btnBack = findViewById(R.id.btnBack);
        tagsSelection = findViewById(R.id.tagsSelection);

        if(screenTag.equalsIgnoreCase("ViewHistory")){
            // Hide the Proceed button in ViewHistory mode
            btnProceed.setVisibility(View.GONE);
            tvFollowUpDate.setEnabled(false);
            // A disabled spinner still receives items and preselection from the network replies;
            // only user changes are blocked.
            tagsSelection.setEnabled(false);
        }
    }

    /**
     * Fills the header from the intent's patient. Any gender name other than "Male", compared
     * without case, gets the female image.
     */
    private void setPatientDetails(PatientsGeneric patient) {
        // Set patient image based on gender
            imgPatient.setImageResource(patient.getGender().getGenderName().equalsIgnoreCase("Male") ?
                    R.drawable.male : R.drawable.female);


        // Set patient details
        tvPatientName.setText(patient.getPatientName());
        // For gender "Male" and age 34 this shows "Male ,34 " followed by the age-unit name from
        // getAgeId().
        tvGenderAge.setText(patient.getGender().getGenderName()+" ," + patient.getPatientAge()+" "+patient.getAgeId().getAgeName());
        tvMobile.setText(Long.toString(patient.getPatientMobile()));
        tvAddress.setText(patient.getAddress());
        tvEmergencyContact.setText("Emergency Contact: " + Long.toString(patient.getEmergencyMobile()));
        tvCareof.setText("Care Of: " + patient.getCareOf());
    }

    /**
     * Wires the four section buttons to sub-screens with request codes 101 to 104. Each sends the
     * section already held in patientRecords, if any. Back clears the shared record, and Proceed
     * validates the form and uploads.
     */
    private void setupClickListeners() {
        btnHistory.setOnClickListener(v -> {
            Intent intent = new Intent(PatientDetailActivity.this, PatientHistory.class);
            if(patientRecords.getPatientHistoryPojo() != null){
                intent.putExtra("patient_history", patientRecords.getPatientHistoryPojo());
            }
            // Request code 101 selects the history branch in onActivityResult; 102, 103 and 104
            // map to examination, diagnosis and procedure.
            startActivityForResult(intent, 101);
        });

        btnExamination.setOnClickListener(v -> {
            Intent intent = new Intent(PatientDetailActivity.this, PatientExamination.class);
            if(patientRecords.getPatientExaminationPojo() != null){
                intent.putExtra("patient_examination", patientRecords.getPatientExaminationPojo());
            }
            startActivityForResult(intent, 102);
        });

        btnDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientDetailActivity.this, PatientDiagnosis.class);

                if(patientRecords.getPatientDiagnosis() != null){
                    intent.putExtra("patient_diagnosis", patientRecords.getPatientDiagnosis());
                }
              startActivityForResult(intent,103);
            }
        });

        btnProcedure.setOnClickListener(v -> {
            Intent intent = new Intent(PatientDetailActivity.this, PatientPRocedure.class);
            if(patientRecords.getPatientProcedurePojo() != null){
                intent.putExtra("patient_procedure", patientRecords.getPatientProcedurePojo());
            }
            startActivityForResult(intent,104);
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared record before leaving so its sections are not carried into
                // another patient's screen.
                PatientRecords.getInstance().clear(); // <-- this clears patientRecords
                finish();
            }
        });

        // Checks in order that tags are chosen, a date is picked and the patient id is non-zero,
        // stopping at the first failure with a dialog. It then builds an encrypted upload with the
        // image files that exist on the device.
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check below compares this text to the placeholder prompt, so a date counts
                // as chosen only if it differs from that exact text.
                String followUpDate = tvFollowUpDate.getText().toString().trim();
                // After trim the string still ends in "," when any tag is chosen, so it is empty
                // only when nothing is selected.
                String tags = selectedNames.toString().trim();

                // Check if tags are provided
                if(tags == null || tags.isEmpty()){
                    // Show a message or handle accordingly
                    customDialog.showDialog(PatientDetailActivity.this, "Please tag the patient with a specific keyword.");
                    return;
                }

                // Check if follow-up date is provided
                if(followUpDate == null || followUpDate.isEmpty() || followUpDate.equals("Please Click to Select the Follow Up Date")){
                    // Show a message or handle accordingly
                    customDialog.showDialog(PatientDetailActivity.this, "Please Enter Follow Up Date.");
                    return;
                }

                // Both values are stored on patientRecords before getFullJson is called below to
                // build the request param.
                patientRecords.setFollowUpDate(followUpDate);
                patientRecords.setTags(tags);
                // A patient id of 0 is treated as invalid. showDismissActivityDialog is used here
                // instead of the plain dialog.
                if (patient != null && patient.getPatientId() != 0 ) {
                    patientRecords.setPatientId(Long.toString(patient.getPatientId()));
                } else {
                    customDialog.showDismissActivityDialog(PatientDetailActivity.this, "Something Bad Happened. Please restart the Application and Try again.");
                    return;
                }


                //Service Call to Save Patient Records
                if (AppStatus.getInstance(PatientDetailActivity.this).isOnline()) {
                    UploadObject uploadObject = new UploadObject();
                    uploadObject.setUrl("https://www.clinic-records.example/records/api/version_two");
                    uploadObject.setTasktype(TaskType.SAVE_REGISTERED_PATIENT_RECORDS);
                    uploadObject.setMethordName("/saveRegisteredPatientRecords");
                    // The whole record is sent as one encrypted string; the image files travel
                    // separately in the documents list.
                    uploadObject.setParam(EncryptDecrypt.encrypt(patientRecords.getFullJson().toString()));



                    // Collects only files that exist on the device, so the document list may hold
                    // anywhere from zero to four entries.
                    List<Documents> imagePaths = new ArrayList<>();

                    // Helper for adding file paths safely
                    BiConsumer<String, String> addIfExists = (filePath, tag) -> {
                        try {
                            // ✅ Skip if the path is empty
                            if (!Econstants.isNotEmpty(filePath)) {
                                return;
                            }

                            File file = new File(filePath);

                            // ✅ Check if file exists on device
                            if (file.exists()) {
                                int lastSlash = filePath.lastIndexOf("/");
                                String fileName = filePath.substring(lastSlash + 1);

                                Documents imageSet = new Documents();
                                imageSet.setDocName(fileName);
                                imageSet.setDocPath(filePath);
                                imagePaths.add(imageSet);
                            } else {
                                Log.e("Upload", "❌ Missing file (" + tag + "): " + filePath);
                            }
                        } catch (Exception e) {
                            Log.e("Upload", "⚠️ Error checking file (" + tag + "): " + e.getMessage());
                        }
                    };

// Add file paths using the helper
                    if (patientRecords.getPatientDiagnosis() != null) {
                        addIfExists.accept(patientRecords.getPatientDiagnosis().getImageOneFilePath(), "Diagnosis Image 1");
                        addIfExists.accept(patientRecords.getPatientDiagnosis().getImageTwoFilePath(), "Diagnosis Image 2");
                    }
                    if (patientRecords.getPatientProcedurePojo() != null) {
                        addIfExists.accept(patientRecords.getPatientProcedurePojo().getImageOneFilePath(), "Procedure Image 1");
                        addIfExists.accept(patientRecords.getPatientProcedurePojo().getImageTwoFilePath(), "Procedure Image 2");
                    }

                    System.out.println("imagePaths => "+imagePaths.toString());

                    uploadObject.setDocumentsToUpload(imagePaths);


                    System.out.println("object with images => "+uploadObject.toString());



                    // Connectivity is checked again just before the upload starts, after the list
                    // is built. The reply goes to this activity as listener.
                    if (AppStatus.getInstance(PatientDetailActivity.this).isOnline()) {
                        new Generic_Async_Upload(PatientDetailActivity.this, PatientDetailActivity.this, TaskType.SAVE_REGISTERED_PATIENT_RECORDS).execute(uploadObject);
                    } else {
                        customDialog.showDialog(PatientDetailActivity.this, "Internet not Available. Please Connect to Internet and try again.");
                    }
                } else {
                    customDialog.showDialog(PatientDetailActivity.this, "Please Connect to Internet and try again.");
                }
            }
        });

    }
    /**
     * Acts only on RESULT_OK with a non-null intent. Each branch reads its section extra, merges
     * it into patientRecords, then pops the matching tick in by scaling from 0 to 1 over 200 ms.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 101) {
                PatientHistoryPojo newHistory = (PatientHistoryPojo) data.getSerializableExtra("patient_history");
                mergeHistory(newHistory);

                // Scale is set to zero before the view is shown so the tick grows in, instead of
                // appearing full size and then animating.
                tickHistory.setScaleX(0f);
                tickHistory.setScaleY(0f);
                tickHistory.setVisibility(View.VISIBLE);
                tickHistory.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start();

                // Logs the merged section after the merge, not the raw returned object.
                Log.d("PatientHistory", patientRecords.getHistoryJson().toString());
            }

            else if (requestCode == 102) {

                PatientExaminationPojo newExamination = (PatientExaminationPojo) data.getSerializableExtra("patient_examination");
                mergeExamination(newExamination);

                tickExamination.setScaleX(0f);
                tickExamination.setScaleY(0f);
                tickExamination.setVisibility(View.VISIBLE);
                tickExamination.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start();

                Log.d("PatientExamination", patientRecords.getExaminationJson().toString());

            }

            else if (requestCode == 103) {
                PatientDiagnosisPojo newDiagnosyis = (PatientDiagnosisPojo) data.getSerializableExtra("patient_diagnosis");
                mergeDiagnosis(newDiagnosyis);

                tickDiagnosis.setScaleX(0f);
                tickDiagnosis.setScaleY(0f);
                tickDiagnosis.setVisibility(View.VISIBLE);
                tickDiagnosis.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start();

                Log.d("PatientDiagnosis", patientRecords.getDiagnosisJson().toString());

            }

            else if (requestCode == 104) {
                PatientProcedurePojo newProcedure = (PatientProcedurePojo) data.getSerializableExtra("patient_procedure");
                mergeProcedure(newProcedure);

                tickProcedure.setScaleX(0f);
                tickProcedure.setScaleY(0f);
                tickProcedure.setVisibility(View.VISIBLE);
                tickProcedure.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .start();

                Log.d("PatientProcedure", patientRecords.getProcedureHistoryJson().toString());

            }
        }
    }

    /**
     * The first result is stored as is. Later results overwrite only fields that are non-null, so
     * a field the sub-screen returns as null keeps its earlier value. If existing notes are "A"
     * and new notes are null, "A" stays; if new notes are "", they become "". Image caption, name
     * and path are merged field by field, so one image's fields can come from different returns.
     */
    private void mergeProcedure(PatientProcedurePojo newProcedure) {
        if (patientRecords.getPatientProcedurePojo() == null) {
            patientRecords.setPatientProcedurePojo(newProcedure);
        } else {
            PatientProcedurePojo existing = patientRecords.getPatientProcedurePojo();

            if (newProcedure.getDate() != null) existing.setDate(newProcedure.getDate());
            if (newProcedure.getProcedureName() != null) existing.setProcedureName(newProcedure.getProcedureName());
            if (newProcedure.getNotes() != null) existing.setNotes(newProcedure.getNotes());
            if (newProcedure.getProcedureType() != null) existing.setProcedureType(newProcedure.getProcedureType());
            if (newProcedure.getNatureOfProcedure() != null) existing.setNatureOfProcedure(newProcedure.getNatureOfProcedure());

            if (newProcedure.getImageOneFileCaption() != null) existing.setImageOneFileCaption(newProcedure.getImageOneFileCaption());
            if (newProcedure.getImageOneFileName() != null) existing.setImageOneFileName(newProcedure.getImageOneFileName());
            if (newProcedure.getImageOneFilePath() != null) existing.setImageOneFilePath(newProcedure.getImageOneFilePath());

            if (newProcedure.getImageTwoFileCaption() != null) existing.setImageTwoFileCaption(newProcedure.getImageTwoFileCaption());
            if (newProcedure.getImageTwoFileName() != null) existing.setImageTwoFileName(newProcedure.getImageTwoFileName());
            if (newProcedure.getImageTwoFilePath() != null) existing.setImageTwoFilePath(newProcedure.getImageTwoFilePath());
        }
    }

    /**
     * Follows the same rule as mergeProcedure: the first result becomes the stored section, and
     * later ones copy over only their non-null diagnosis, treatment, investigation and image
     * fields.
     */
    private void mergeDiagnosis(PatientDiagnosisPojo newDiagnosis) {
        if (patientRecords.getPatientDiagnosis() == null) {
            patientRecords.setPatientDiagnosis(newDiagnosis);
        } else {
            PatientDiagnosisPojo existing = patientRecords.getPatientDiagnosis();

            // Only overwrite if new fields are non-null
            if (newDiagnosis.getDiagnosis() != null) existing.setDiagnosis(newDiagnosis.getDiagnosis());
            if (newDiagnosis.getTreatment() != null) existing.setTreatment(newDiagnosis.getTreatment());
            if (newDiagnosis.getNoteworthyInvestigationResults() != null)
                existing.setNoteworthyInvestigationResults(newDiagnosis.getNoteworthyInvestigationResults());

            if (newDiagnosis.getImageOneFileCaption() != null)
                existing.setImageOneFileCaption(newDiagnosis.getImageOneFileCaption());
            if (newDiagnosis.getImageOneFileName() != null)
                existing.setImageOneFileName(newDiagnosis.getImageOneFileName());
            if (newDiagnosis.getImageOneFilePath() != null)
                existing.setImageOneFilePath(newDiagnosis.getImageOneFilePath());

            if (newDiagnosis.getImageTwoFileCaption() != null)
                existing.setImageTwoFileCaption(newDiagnosis.getImageTwoFileCaption());
            if (newDiagnosis.getImageTwoFileName() != null)
                existing.setImageTwoFileName(newDiagnosis.getImageTwoFileName());
            if (newDiagnosis.getImageTwoFilePath() != null)
                existing.setImageTwoFilePath(newDiagnosis.getImageTwoFilePath());
        }
    }


    /**
     * The first history result is stored directly. Later ones copy only non-null date, complaint,
     * illness, past history and noteworthy details onto the stored object.
     */
    private void mergeHistory(PatientHistoryPojo newHistory) {
        if (patientRecords.getPatientHistoryPojo() == null) {
            patientRecords.setPatientHistoryPojo(newHistory);
        } else {
            PatientHistoryPojo existing = patientRecords.getPatientHistoryPojo();

            if (newHistory.getDate() != null) existing.setDate(newHistory.getDate());
            if (newHistory.getChiefComplaint() != null) existing.setChiefComplaint(newHistory.getChiefComplaint());
            if (newHistory.getHistoryPresentIllness() != null) existing.setHistoryPresentIllness(newHistory.getHistoryPresentIllness());
            if (newHistory.getPastMedicalHistory() != null) existing.setPastMedicalHistory(newHistory.getPastMedicalHistory());
            if (newHistory.getNoteWorthyDetails() != null) existing.setNoteWorthyDetails(newHistory.getNoteWorthyDetails());
        }
    }

    /**
     * Vitals are copied one by one on non-null, so returning just a new pulse leaves the stored
     * height, weight, blood pressure and other values as they were.
     */
    private void mergeExamination(PatientExaminationPojo newExam) {
        if (patientRecords.getPatientExaminationPojo() == null) {
            patientRecords.setPatientExaminationPojo(newExam);
        } else {
            PatientExaminationPojo existing = patientRecords.getPatientExaminationPojo();

            // Merge each field only if the new value is non-null
            if (newExam.getGeneralExamination() != null) existing.setGeneralExamination(newExam.getGeneralExamination());
            if (newExam.getHeightValue() != null) existing.setHeightValue(newExam.getHeightValue());
            if (newExam.getWeightValue() != null) existing.setWeightValue(newExam.getWeightValue());
            if (newExam.getBpSystolicValue() != null) existing.setBpSystolicValue(newExam.getBpSystolicValue());
            if (newExam.getBpDiastolicValue() != null) existing.setBpDiastolicValue(newExam.getBpDiastolicValue());
            if (newExam.getPulseValue() != null) existing.setPulseValue(newExam.getPulseValue());
            if (newExam.getTemperatureValue() != null) existing.setTemperatureValue(newExam.getTemperatureValue());
            if (newExam.getRespiratoryRateValue() != null) existing.setRespiratoryRateValue(newExam.getRespiratoryRateValue());
            if (newExam.getAnyOtherExamination() != null) existing.setAnyOtherExamination(newExam.getAnyOtherExamination());
            if (newExam.getEtSpecificExamination() != null) existing.setEtSpecificExamination(newExam.getEtSpecificExamination());
        }
    }

    /**
     * Asks for the whole permission list only when read-external-storage is not yet granted, using
     * request code 0. The call inside resolves by its arguments to the framework
     * requestPermissions(String[], int), not to this no-argument method.
     */
    private void requestPermissions() {
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CHANGE_NETWORK_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.VIBRATE,
                            Manifest.permission.SEND_SMS,
                            Manifest.permission.RECEIVE_SMS,
                            android.Manifest.permission.READ_MEDIA_IMAGES

                    },
                    0);

        }
    }

    /**
     * Clears the shared record when the activity is destroyed, so a later patient screen starts
     * without this patient's sections.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PatientRecords.getInstance().clear();
    }

    /**
     * Handles a raw String reply. The body status is compared to "200" as text; on a match,
     * records are parsed and the follow-up date is shown. The server's message dialog appears
     * whatever the status.
     */
    @Override
    public void onTaskCompleted(String result, TaskType type) throws JSONException {
        SuccessResponse successResponse = JsonParse.getSuccessResponse(result);
        if(successResponse.getStatus().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
            // Handle successful response
            patientRecords = JsonParse.parsePatientRecords(successResponse.getData());
            // Update UI with patient records data
            tvFollowUpDate.setText(patientRecords.getFollowUpDate());

        }
        customDialog.showDialog(this, successResponse.getMessage());

    }

    /**
     * Dispatches on task type: GET_PATIENT_RECORDS fills the form and ticks, and GET_TAGS fills
     * the spinner and replays any parked records reply.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType tasktype) throws JSONException {
        SuccessResponse successResponse;

        if(TaskType.GET_PATIENT_RECORDS == tasktype) {
            successResponse = JsonParse.getSuccessResponse(result.getResponse());
            // Two checks apply: the HTTP response code first, then the status inside the body. A
            // bad HTTP code shows the body's message, while a good code with a non-200 body status
            // shows nothing.
            if(result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                if (successResponse.getStatus().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                    patientRecords = JsonParse.parsePatientRecords(successResponse.getData());
                    // Update UI with patient records data
                    tvFollowUpDate.setText(patientRecords.getFollowUpDate());
                    // A record with a patient id and a non-empty follow-up date is treated as
                    // already saved, so all four ticks show. Any other record hides them.
                    if(patientRecords != null && patientRecords.getPatientId() != null && !patientRecords.getFollowUpDate().isEmpty()){
                        tickHistory.setVisibility(View.VISIBLE);
                        tickExamination.setVisibility(View.VISIBLE);
                        tickProcedure.setVisibility(View.VISIBLE);
                        tickDiagnosis.setVisibility(View.VISIBLE);

                        // Tags are not loaded yet, so the whole reply is kept. The GET_TAGS branch
                        // calls this method again with it once the list is in.
                        if (TagsPojoList == null) {
                            pendingRecords = result;
                        } else if(!patientRecords.getTags().isEmpty()) {

                            // Splits the stored tag string on commas, trims each piece and skips
                            // empty ones. "Fever, cough," becomes "Fever" and "cough", each
                            // matched without case against the loaded tags. Two loaded tags with
                            // the same name would both be preselected.
                            String[] selectedArray = patientRecords.getTags().split(",");

                            List<TagsPojo> preselectedList = new ArrayList<>();

                            for (String s : selectedArray) {
                                String cleaned = s.trim(); // remove extra spaces
                                if (!cleaned.isEmpty()) {
                                    // Preselection matches names against TagsPojoList without
                                    // regard to case. Both requests are started from onCreate; a
                                    // reply that comes before the tag list waits for it.
                                    for (TagsPojo obj : TagsPojoList) {
                                        if (obj.getTagName().equalsIgnoreCase(cleaned)) {
                                            preselectedList.add(obj);
                                        }
                                    }
                                }
                            }

                            // ✅ Set preselected values in spinner
                            tagsSelection.setSelectedItems(preselectedList);

                        }
                    }else{
                        tickHistory.setVisibility(View.GONE);
                        tickExamination.setVisibility(View.GONE);
                        tickProcedure.setVisibility(View.GONE);
                        tickDiagnosis.setVisibility(View.GONE);
                    }
                }
            }else{
                customDialog.showDialog(this, successResponse.getMessage());
            }
        }
        // Checked with a separate if, not else, but only one task type matches per call.
        if(TaskType.GET_TAGS == tasktype) {
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                // Handle successful response
                successResponse = JsonParse.getSuccessResponse(result.getResponse());


                if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    // Parse the tags from the response

                    TagsPojoList = JsonParse.parseTags(successResponse.getData());

                    // An empty or null tag list shows "No Tags Found!" and leaves the spinner
                    // without items.
                    if (TagsPojoList != null && TagsPojoList.size() > 0) {
                        // Set the tags to the UI
                        tagsSelection.setItems(TagsPojoList);
                        // Replays the parked records reply now that TagsPojoList is non-null, so
                        // the branch above reaches preselection instead of parking it again.
                        if (pendingRecords != null) onTaskCompleted(pendingRecords, TaskType.GET_PATIENT_RECORDS);
                    } else {
                        customDialog.showDialog(this, "No Tags Found!");
                    }
                } else {
                    customDialog.showDialog(this, "No Data Found");
                }
            } else {
                // Shows the raw HTTP response code when the tags request itself fails.
                customDialog.showDialog(this, "Error: " + result.getResponseCode());
            }
        }

    } // End of onTaskCompleted method
} // End of PatientDetailActivity class
