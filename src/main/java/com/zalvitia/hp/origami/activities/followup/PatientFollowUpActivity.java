/*
 * Shows one patient's follow-up screen. It fills the header from the PatientsGeneric passed in the
 * intent, loads the tag list and the follow-up record from the server, and lets the user open
 * three sub-screens (history, treatment, procedure) whose results are merged into a shared
 * PatientFollowUpPojo. The screen_tag extra picks the mode: "ViewFollowUp" fetches one record by
 * id and makes the date, tags and Proceed read-only, while any other value sends an empty id and
 * allows saving. Network replies come back through the two onTaskCompleted callbacks. Because tags
 * and the record are requested one after the other and may answer in either order, a record that
 * arrives first is parked and replayed once tags load. Proceed packs date, tags, patient id and
 * any procedure images into one encrypted upload, and the shared follow-up is cleared on Back and
 * in onDestroy.
 */
package com.zalvitia.hp.origami.activities.followup;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalvitia.hp.origami.Modals.Documents;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.TagsPojo;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpHistoryExamination;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpProcedurePojo;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpTreatmentPojo;
import com.zalvitia.hp.origami.Modals.patient_followUp.PatientFollowUpPojo;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.Presentation.MultiSelectSpinner;
import com.zalvitia.hp.origami.R;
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
 * Implements both listener interfaces so the async helpers, which each receive this activity as
 * their listener, can hand back either a ResponsePojoGet or a plain String reply. Every network
 * result for this screen therefore lands in one of the two onTaskCompleted methods, which branch
 * on TaskType where needed.
 */
public class PatientFollowUpActivity extends AppCompatActivity
        implements AsyncTaskListenerObject, AsyncTaskListenerFile {

    private TextView tvPatientName, tvGenderAge, tvMobile, tvAddress, tvFollowUpDate, tvEmergencyContact, tvCareof;
    /**
     * The tick images mark the three sections as filled. They are shown after a sub-screen returns
     * OK or when a saved record loads, and hidden when a loaded record has no next date.
     */
    private ImageView imgPatient, tickHistory, tickTreatment, tickProcedure;
    private LinearLayout btnHistory, btnTreatment, btnProcedure;
    private Button btnProceed;
    private Button btnBack;
    private CustomDialog CD = new CustomDialog();
    /**
     * Starts as the shared instance, so sub-screen results merge into the same object that Back
     * and onDestroy clear. After a record reply, the field refers to whatever object the parser
     * returns.
     */
    private PatientFollowUpPojo patientFollowUpPojo = PatientFollowUpPojo.getInstance();
    /**
     * Set once in onCreate and never null afterwards, because a missing extra stops onCreate
     * before any view is used.
     */
    private PatientsGeneric patient = null;
    /**
     * Stays null until a GET_TAGS reply parses. The record branch of onTaskCompleted uses null
     * here to tell that tags have not arrived yet.
     */
    List<TagsPojo>TagsPojoList =null;
    /** A record reply with saved tags that came before the tag list; handled again once the list is in. */
    ResponsePojoGet pendingRecord;
    /**
     * Holds the comma-joined names of the current tag selection. It is rebuilt from scratch on
     * every selection change and read by Proceed, and stays empty until the user picks something.
     */
    StringBuilder selectedNames= new StringBuilder();
    //Tag Selection
    MultiSelectSpinner<TagsPojo> tagsSelection;
/**
 * Mode switch read from the intent. Both onCreate and initViews call equalsIgnoreCase on it, so
 * the intent is expected to carry screen_tag, and it must be read before initViews runs.
 */
private String screenTag = null;
    /**
     * Record id, read only in view mode; it stays null otherwise.
     */
    private String id = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_followup);

        // Get patient data from intent
        patient = (PatientsGeneric) getIntent().getSerializableExtra("patient_object");
        // A missing patient_object stops the screen here, before any view is filled, since every
        // later step reads the patient.
        if (patient == null) {
            throw new AssertionError();
        }

        System.out.println(patient.toString());

        // Must come before initViews, which uses it to decide whether the screen is read-only.
        screenTag = getIntent().getStringExtra("screen_tag");
//Tags Object
        tagsSelection = findViewById(R.id.tagsSelection);

        // Request necessary permissions
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Runs only on TIRAMISU and later; older versions skip the permission request
            // entirely.
            requestPermissions();
        }



        // Initialize views
        initViews();

        // Set patient data
        setPatientDetails(patient);

        // Set click listeners
        setupClickListeners();

        // Set up date picker
        tvFollowUpDate.setOnClickListener(view -> showDatePicker());


        // Load the available tags
        try {
            // The tag list is fetched once per screen creation. Its reply arrives in
            // onTaskCompleted under GET_TAGS, which fills the spinner and may replay a parked
            // record.
            if (AppStatus.getInstance(PatientFollowUpActivity.this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://www.health-records.example/origami/api/version_two");
                object.setMethordName("/tags");
                object.setTasktype(TaskType.GET_TAGS);
                new Generic_Async_Get(PatientFollowUpActivity.this, PatientFollowUpActivity.this, TaskType.GET_TAGS).execute(object);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            // Any exception while building or starting the request is reported only as a dialog,
            // and the screen stays open without tags.
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
        //Tag Selection
        tagsSelection.setDefaultText("Select Options");
        // The listener replaces selectedNames on each change, so clearing every tag leaves it
        // empty and Proceed then refuses to save.
        tagsSelection.setListener(new MultiSelectSpinner.MultiSelectListener<TagsPojo>() {
            @Override
            public void onItemsSelected(List<TagsPojo> selectedItems) {
                selectedNames = new StringBuilder();
                for (TagsPojo item : selectedItems) {
                    // Each name is followed by ", ", so selecting Fever and Cough gives "Fever,
                    // Cough, ". Proceed's trim removes only the final space, so the saved text
                    // keeps a trailing comma.
                    selectedNames.append(item.getTagName()).append(", ");
                }

            }
        });

// View mode asks for the record named by the id extra; otherwise the same request goes out with an
// empty id. Both replies are handled as GET_PATIENT_RECORDS_FOLLOW_UP.
if(screenTag.equalsIgnoreCase("ViewFollowUp")) {
    id = getIntent().getStringExtra("id");
    serviceCallGetAllRecords(id);
}else{
    serviceCallGetLatestRecords();
}
    }

    /**
     * Posts the patient id and the given record id as encrypted JSON to the follow-up endpoint.
     * The reply is handled in onTaskCompleted under GET_PATIENT_RECORDS_FOLLOW_UP.
     */
    private void serviceCallGetAllRecords( String id ) {
        try {

            if (AppStatus.getInstance(PatientFollowUpActivity.this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://www.health-records.example/origami/api/version_two");
                object.setMethordName("/getPatientFollowUp");
                object.setTasktype(TaskType.GET_PATIENT_RECORDS_FOLLOW_UP);
                JSONObject jsonObject = new JSONObject();

                try {

                    // Both ids are sent as strings, so a patient id of 42 goes out as "42".
                    jsonObject.put("patientId", Long.toString(patient.getPatientId()));
                    jsonObject.put("id", id);


                    System.out.println(jsonObject.toString());
                    // The whole JSON text is encrypted into the single request parameter. If
                    // building or encrypting throws, the error is only logged and the request
                    // below is still started.
                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                new Generic_Async_Post(PatientFollowUpActivity.this, PatientFollowUpActivity.this, TaskType.GET_PATIENT_RECORDS_FOLLOW_UP).execute(object);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }
    /**
     * Same request as serviceCallGetAllRecords, except that the id field is sent empty. The reply
     * takes the same GET_PATIENT_RECORDS_FOLLOW_UP path.
     */
    private void serviceCallGetLatestRecords() {
        try {

            if (AppStatus.getInstance(PatientFollowUpActivity.this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://www.health-records.example/origami/api/version_two");
                object.setMethordName("/getPatientFollowUp");
                object.setTasktype(TaskType.GET_PATIENT_RECORDS_FOLLOW_UP);
                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put("patientId", Long.toString(patient.getPatientId()));
                    // An empty string rather than an absent key, so the body always carries both
                    // fields.
                    jsonObject.put("id", "");


                    System.out.println(jsonObject.toString());
                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                new Generic_Async_Post(PatientFollowUpActivity.this, PatientFollowUpActivity.this, TaskType.GET_PATIENT_RECORDS_FOLLOW_UP).execute(object);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /**
     * Opens a picker on today's date and writes the chosen day into tvFollowUpDate. Proceed later
     * reads that text back as the next follow-up date.
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    // Calendar months count from zero, as the picker's do, so the value passes
                    // straight in. The MM pattern then prints it one-based: a selectedMonth of 2
                    // prints as 03.
                    selectedDate.set(selectedYear, selectedMonth, selectedDay);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    tvFollowUpDate.setText(sdf.format(selectedDate.getTime()));
                },
                year,
                month,
                day
        );

        datePickerDialog.show();
    }

    /**
     * Must run after tagsSelection is found and screenTag is read, because in view mode it
     * disables both the date field and the tag spinner.
     */
    private void initViews() {
        // Patient info views
        tvPatientName = findViewById(R.id.tvPatientName);
        tvGenderAge = findViewById(R.id.tvGenderAge);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);
        tvFollowUpDate = findViewById(R.id.tvFollowUpDate);
        tvEmergencyContact = findViewById(R.id.tvEmergencyContact);
        tvCareof = findViewById(R.id.tvCareof);

        imgPatient = findViewById(R.id.imgPatient);
        tickHistory = findViewById(R.id.tickHistory);
        tickTreatment = findViewById(R.id.tickTreatment);
        tickProcedure = findViewById(R.id.tickProcedure);

        // Buttons
        btnHistory = findViewById(R.id.btnHistory);
        btnTreatment = findViewById(R.id.btnTreatment);
        btnProcedure = findViewById(R.id.btnProcedure);
        btnProceed = findViewById(R.id.btnProceed);
        btnBack =findViewById(R.id.btnBack);
        // Only Proceed, the date and the tags are locked. The three section buttons stay usable,
        // so saved sections can still be opened and viewed.
        if(screenTag.equalsIgnoreCase("ViewFollowUp")) {
            btnProceed.setVisibility(View.GONE);
            tvFollowUpDate.setEnabled(false);
            tagsSelection.setEnabled(false);
        }
    }

    /**
     * Fills the header from the patient. Any gender name other than "Male", ignoring case, gets
     * the female picture.
     */
    private void setPatientDetails(PatientsGeneric patient) {
        // Set patient image based on gender
        imgPatient.setImageResource(
                patient.getGender().getGenderName().equalsIgnoreCase("Male") ?
                        R.drawable.male : R.drawable.female
        );

        // Set patient info
        tvPatientName.setText(patient.getPatientName());
        // Joins gender, age and age name: gender Male, age 34 and age name Years give "Male ,34
        // Years".
        tvGenderAge.setText(
                patient.getGender().getGenderName() + " ," +
                        patient.getPatientAge() + " " +
                        patient.getAgeId().getAgeName()
        );
        // Mobile numbers are held as longs, so any leading zero cannot appear in the shown text.
        tvMobile.setText(Long.toString(patient.getPatientMobile()));
        tvAddress.setText(patient.getAddress());
        tvEmergencyContact.setText("Emergency Contact: " + Long.toString(patient.getEmergencyMobile()));
        tvCareof.setText("Care Of: " + patient.getCareOf());
    }

    /**
     * Wires the three section buttons to sub-screens started for a result, plus the Back and
     * Proceed buttons.
     */
    private void setupClickListeners() {
        // History button click
        btnHistory.setOnClickListener(view -> {

            // Any history collected so far is passed in so the sub-screen can start from it.
            // Request code 101 routes its result to the history branch of onActivityResult.
            Intent patientHistory = new Intent(this, PatientFollowUpHistoryExamination.class);
            if (patientFollowUpPojo.getFollowUpHistoryExamination() != null) {
                patientHistory.putExtra("patient_history_follow_up",
                        patientFollowUpPojo.getFollowUpHistoryExamination());
            }
            startActivityForResult(patientHistory, 101);
        });

        // Treatment button click
        btnTreatment.setOnClickListener(view -> {
            // Passes any collected treatment in; request code 102 routes the result to the
            // treatment branch.
            Intent patientExamination = new Intent(this, PatientFollowUpTreatmentActivity.class);
            if (patientFollowUpPojo.getFollowUpTreatmentPojo() != null) {
                patientExamination.putExtra("patient_history_follow_up_treatment",
                        patientFollowUpPojo.getFollowUpTreatmentPojo());
            }
            startActivityForResult(patientExamination, 102);
        });

        // Procedure button click
        btnProcedure.setOnClickListener(view -> {
            // Passes any collected procedure in; request code 104 routes the result to the
            // procedure branch.
            Intent patientProcedure = new Intent( this, PatientProcedureFollowUpActivity.class);
            if (patientFollowUpPojo.getFollowUpProcedurePojo() != null) {
                patientProcedure.putExtra("patient_procedure_followup",
                        patientFollowUpPojo.getFollowUpProcedurePojo());
            }
            startActivityForResult(patientProcedure, 104);

        });
//Back Button Logic
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared follow-up before leaving, as onDestroy also does.
                PatientFollowUpPojo.getInstance().clear();
                finish();
            }
        });

//Proceed Button Logic
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The field's text is taken as shown. If it still holds the placeholder sentence,
                // the check below treats it as no date.
                String followUpDate = tvFollowUpDate.getText().toString().trim();
                String tags = selectedNames.toString().trim();

                // tags comes from a StringBuilder and cannot be null here, so in practice this
                // check rejects an empty selection.
                if (tags == null || tags.isEmpty() ) {
                    CD.showDialog(PatientFollowUpActivity.this, "Please tag the patient with a specific keyword.");
                    return;
                }

                // The literal compared here stands for the untouched field. Any other non-empty
                // text is accepted as a date without checking its format.
                if (followUpDate == null || followUpDate.isEmpty() || followUpDate.equals("Please Click to Select the Follow Up Date")) {
                    CD.showDialog(PatientFollowUpActivity.this, "Please Enter Follow Up Date.");
                    return;
                }

                // Date and tags are written into the shared follow-up before the patient check, so
                // they stay set even if that check fails.
                patientFollowUpPojo.setNextFollowUpDate(followUpDate);
                patientFollowUpPojo.setTags(tags);

                // Ensure the patient and its ID are set
                if (patient != null && patient.getPatientId() != 0) {
                    // A patient id of 0 counts as missing and closes the screen through the
                    // dismissing dialog instead of saving.
                    patientFollowUpPojo.setPatientId(Long.toString(patient.getPatientId()));
                } else {
                    CD.showDismissActivityDialog(PatientFollowUpActivity.this, "Something Bad Happened. Please restart the Application and Try again.");
                    return;
                }


                // The outer online check guards building the request; the inner one repeats it
                // just before the upload starts.
                if (AppStatus.getInstance(PatientFollowUpActivity.this).isOnline()) {
                    UploadObject object = new UploadObject();
                    object.setUrl("https://www.health-records.example/origami/api/version_two");
                    object.setTasktype(TaskType.SAVE_REGISTERED_PATIENT_RECORDS);
                    object.setMethordName("/savePatientFollowUp");
                    // The whole follow-up, including the merged sections, is serialized and
                    // encrypted as one parameter. Images travel separately as documents.
                    object.setParam(EncryptDecrypt.encrypt(patientFollowUpPojo.getFullJsonFollowup().toString()));

                    List<Documents> imagePaths = new ArrayList<>();

                    // Utility to safely add a file if it exists
                    BiConsumer<String, String> addIfExists = (filePath, tag) -> {
                        try {
                            // Blank paths are skipped without a log. A path whose file is not on
                            // disk is logged and left out, so the upload still goes ahead with
                            // fewer documents.
                            if (Econstants.isNotEmpty(filePath)) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    // The name is the text after the last slash:
                                    // "/sdcard/img/p1.jpg" gives "p1.jpg". A path with no slash
                                    // gives lastIndex -1, so the whole path becomes the name.
                                    int lastIndex = filePath.lastIndexOf("/");
                                    String fileName = filePath.substring(lastIndex + 1);

                                    Documents doc = new Documents();
                                    doc.setDocName(fileName);
                                    doc.setDocPath(filePath);
                                    imagePaths.add(doc);
                                } else {
                                    Log.e("Upload", "❌ Missing file (" + tag + "): " + filePath);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Upload", "⚠️ Error checking file (" + tag + "): " + e.getMessage());
                        }
                    };

                // Check each optional file

                if (patientFollowUpPojo.getFollowUpProcedurePojo() != null) {
                // Only the two procedure images are attached; history and treatment add no files.
                // The list can end up with two, one or no documents.
                addIfExists.accept(patientFollowUpPojo.getFollowUpProcedurePojo().getImageOneFilePath(), "Procedure Image 1");
                addIfExists.accept(patientFollowUpPojo.getFollowUpProcedurePojo().getImageTwoFilePath(), "procedure Image 2");
                }

                System.out.println("imagePaths => " + imagePaths.toString());
                // The list is attached even when empty, so a follow-up with no procedure images
                // still uploads its JSON.
                object.setDocumentsToUpload(imagePaths);
                System.out.println("object with images => " + object.toString());

                if (AppStatus.getInstance(PatientFollowUpActivity.this).isOnline()) {

                    // Starts the upload with the encrypted JSON parameter and the document list
                    // gathered above.
                    new Generic_Async_Upload(PatientFollowUpActivity.this, PatientFollowUpActivity.this, TaskType.SAVE_REGISTERED_PATIENT_RECORDS).execute(object);

                } else {
                    CD.showDialog(PatientFollowUpActivity.this, "Internet not Available. Please Connect to Internet and try again.");
                }

                } else {
                    CD.showDialog(PatientFollowUpActivity.this, "Please Connect to Internet and try again.");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled sub-screen, or a result with no data, leaves both the follow-up and the
        // ticks unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == 101) {
                // Each sub-screen returns its data under the same key it was given on the way in.
                FollowUpHistoryExamination newHistory =
                        (FollowUpHistoryExamination) data.getSerializableExtra("patient_history_follow_up");

                mergeHistory(newHistory);

                // Animate tick
                tickHistory.setScaleX(0f);
                tickHistory.setScaleY(0f);
                tickHistory.setVisibility(View.VISIBLE);
                tickHistory.animate().scaleX(1f).scaleY(1f).setDuration(200).start();

                Log.d("patient_history_follow_up", patientFollowUpPojo.getFollowUpHistoryExamination().toString());

            } else if (requestCode == 102) {
                FollowUpTreatmentPojo followUpTreatmentPojoNew =
                        (FollowUpTreatmentPojo) data.getSerializableExtra("patient_history_follow_up_treatment");

                mergeTreatment(followUpTreatmentPojoNew);

                tickTreatment.setScaleX(0f);
                tickTreatment.setScaleY(0f);
                tickTreatment.setVisibility(View.VISIBLE);
                tickTreatment.animate().scaleX(1f).scaleY(1f).setDuration(200).start();

                Log.d("patient_history_follow_up_treatment", patientFollowUpPojo.getFollowUpTreatmentPojo().toString());

            } else if (requestCode == 104) {
                FollowUpProcedurePojo newProcedure =
                        (FollowUpProcedurePojo) data.getSerializableExtra("patient_procedure_followup");

                mergeProcedure(newProcedure);

                tickProcedure.setScaleX(0f);
                tickProcedure.setScaleY(0f);
                tickProcedure.setVisibility(View.VISIBLE);
                tickProcedure.animate().scaleX(1f).scaleY(1f).setDuration(200).start();

                Log.d("patient_procedure_followup", patientFollowUpPojo.getFollowUpProcedurePojo().toString());
            }
        }
    }

    /**
     * The first result is stored as is. Later results copy only their non-null fields onto the
     * stored one, so a field left null keeps its earlier value, while an empty string overwrites
     * it.
     */
    private void mergeProcedure(FollowUpProcedurePojo newProcedure) {
        if (patientFollowUpPojo.getFollowUpProcedurePojo() == null) {
            patientFollowUpPojo.setFollowUpProcedurePojo(newProcedure);
            return;
        }

        FollowUpProcedurePojo existing = patientFollowUpPojo.getFollowUpProcedurePojo();
        if (newProcedure.getDate() != null) existing.setDate(newProcedure.getDate());
        if (newProcedure.getName() != null) existing.setName(newProcedure.getName());
        if (newProcedure.getNotes() != null) existing.setNotes(newProcedure.getNotes());
        if (newProcedure.getImageOneFileCaption() != null) existing.setImageOneFileCaption(newProcedure.getImageOneFileCaption());
        if (newProcedure.getImageOneFileName() != null) existing.setImageOneFileName(newProcedure.getImageOneFileName());
        if (newProcedure.getImageOneFilePath() != null) existing.setImageOneFilePath(newProcedure.getImageOneFilePath());
        if (newProcedure.getImageTwoFileCaption() != null) existing.setImageTwoFileCaption(newProcedure.getImageTwoFileCaption());
        if (newProcedure.getImageTwoFileName() != null) existing.setImageTwoFileName(newProcedure.getImageTwoFileName());
        if (newProcedure.getImageTwoFilePath() != null) existing.setImageTwoFilePath(newProcedure.getImageTwoFilePath());
    }

    /**
     * Same rule as mergeProcedure, applied to the four history fields. For example, if only the
     * interim complaints come back non-null, the earlier date, findings and adverse events stay as
     * they were.
     */
    private void mergeHistory(FollowUpHistoryExamination newHistory) {
        if (patientFollowUpPojo.getFollowUpHistoryExamination() == null) {
            patientFollowUpPojo.setFollowUpHistoryExamination(newHistory);
            return;
        }

        FollowUpHistoryExamination existing = patientFollowUpPojo.getFollowUpHistoryExamination();
        if (newHistory.getFollowUpDate() != null) existing.setFollowUpDate(newHistory.getFollowUpDate());
        if (newHistory.getInterinComplaints_Symptoms() != null) existing.setInterinComplaints_Symptoms(newHistory.getInterinComplaints_Symptoms());
        if (newHistory.getNoteworthyExaminationFindings() != null) existing.setNoteworthyExaminationFindings(newHistory.getNoteworthyExaminationFindings());
        if (newHistory.getAdverseEventsAftertt() != null) existing.setAdverseEventsAftertt(newHistory.getAdverseEventsAftertt());
    }

    /**
     * Same rule, applied to the three treatment fields; null investigation results, treatment or
     * remarks keep the stored values.
     */
    private void mergeTreatment(FollowUpTreatmentPojo newTreatment) {
        if (patientFollowUpPojo.getFollowUpTreatmentPojo() == null) {
            patientFollowUpPojo.setFollowUpTreatmentPojo(newTreatment);
            return;
        }

        FollowUpTreatmentPojo existing = patientFollowUpPojo.getFollowUpTreatmentPojo();
        if (newTreatment.getNoteworthyInvestigationResults() != null)
            existing.setNoteworthyInvestigationResults(newTreatment.getNoteworthyInvestigationResults());
        if (newTreatment.getTreatment() != null)
            existing.setTreatment(newTreatment.getTreatment());
        if (newTreatment.getRemarks() != null)
            existing.setRemarks(newTreatment.getRemarks());
    }

    /**
     * The function `requestPermissions` checks if the app has permission to read external storage and
     * requests multiple permissions if not granted.
     */
    private void requestPermissions() {

        // Whether to ask at all depends on READ_EXTERNAL_STORAGE alone. When it is already
        // granted, none of the other permissions are requested, even if they were refused.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Because of its arguments, this resolves to the framework's
            // requestPermissions(String[], int), not to this no-argument method; the request code
            // is 0.
            requestPermissions(
                    new String[]{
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
                    }, 0
        );
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared follow-up whenever this screen is destroyed, including after Back
        // and after an error dialog closes the screen.
        PatientFollowUpPojo.getInstance().clear();
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws JSONException {
        SuccessResponse response;
        if (TaskType.GET_PATIENT_RECORDS_FOLLOW_UP == taskType) {
            // The body is parsed before the HTTP code is checked, so a non-200 reply can still
            // show the message taken from its body in the else branch.
            response = JsonParse.getSuccessResponseUp(result.getResponse());
            if (result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                // Status is compared as text, so only "200" in the body counts as success. Any
                // other status shows nothing and changes nothing.
                if (response.getStatus().equalsIgnoreCase("200")) {

                    // Replaces the field with the parsed record, so the section buttons opened
                    // afterwards pass the server's sub-objects to their screens.
                    patientFollowUpPojo = JsonParse.parsePatientRecordsFollowUp(response.getData());
                    tvFollowUpDate.setText(patientFollowUpPojo.getNextFollowUpDate());

                    // Show saved sections as done and preselect the saved tags
                    if (patientFollowUpPojo != null && patientFollowUpPojo.getPatientId() != null
                            && !patientFollowUpPojo.getNextFollowUpDate().isEmpty()) {
                        tickHistory.setVisibility(View.VISIBLE);
                        tickTreatment.setVisibility(View.VISIBLE);
                        tickProcedure.setVisibility(View.VISIBLE);

                        if (TagsPojoList == null) {
                            // Keeps the raw reply. The GET_TAGS branch later passes it back
                            // through this method, which parses it again and sets the date again.
                            pendingRecord = result;
                        } else if (!patientFollowUpPojo.getTags().isEmpty()) {
                            // Saved tags are split on commas and matched by name,
                            // case-insensitively, against TagsPojoList. "Diabetes, Review," yields
                            // "Diabetes" and "Review". Pieces that match no loaded tag are
                            // dropped. A reply that comes before the GET_TAGS reply waits for it.
                            String[] selectedArray = patientFollowUpPojo.getTags().split(",");
                            List<TagsPojo> preselectedList = new ArrayList<>();
                            for (String s : selectedArray) {
                                String cleaned = s.trim();
                                if (!cleaned.isEmpty()) {
                                    for (TagsPojo obj : TagsPojoList) {
                                        // Matching goes piece by piece, so a tag name that appears
                                        // twice in the saved text is added twice.
                                        if (obj.getTagName().equalsIgnoreCase(cleaned)) {
                                            preselectedList.add(obj);
                                        }
                                    }
                                }
                            }
                            tagsSelection.setSelectedItems(preselectedList);
                        }
                    } else {
                        tickHistory.setVisibility(View.GONE);
                        tickTreatment.setVisibility(View.GONE);
                        tickProcedure.setVisibility(View.GONE);
                    }
                }
            }else{CD.showDialog(this, response.getMessage()); }
        }
        // A separate if, not an else: each reply matches only one of the two task types, so at
        // most one block runs per call.
        if(TaskType.GET_TAGS==taskType){
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                // Uses getSuccessResponse, unlike the record branch, which uses
                // getSuccessResponseUp.
                response = JsonParse.getSuccessResponse(result.getResponse());
                // String.valueOf(HTTP_OK) is "200", the same text that the record branch compares
                // as a literal.
                if (response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {

                    TagsPojoList = JsonParse.parseTags(response.getData());
                    // A null or empty list shows a dialog and leaves the spinner without items. A
                    // parked record is then not replayed, so its tags are never preselected.
                    if (TagsPojoList != null && TagsPojoList.size() > 0) {
                        tagsSelection.setItems(TagsPojoList);
                        // The replay runs only after setItems, so the preselection can match
                        // against the TagsPojo objects that were just loaded.
                        if (pendingRecord != null) onTaskCompleted(pendingRecord, TaskType.GET_PATIENT_RECORDS_FOLLOW_UP);

                    }else{
                        CD.showDialog(PatientFollowUpActivity.this, "No Tags Found!");
                    }
                }else{
                    CD.showDialog(PatientFollowUpActivity.this, "No Data Found");
                }


            }else{
                CD.showDialog(PatientFollowUpActivity.this, "Error: "+result.getResponseCode());
            }
        }
    }

    @Override
    public void onTaskCompleted(String object, TaskType taskType) throws JSONException {
        SuccessResponse response = JsonParse.getSuccessResponseUp(object);
        if (response.getStatus().equalsIgnoreCase("200")) {

            patientFollowUpPojo = JsonParse.parsePatientRecordsFollowUp(response.getData());
            tvFollowUpDate.setText(patientFollowUpPojo.getNextFollowUpDate());
        }
        // The server's message is shown whether or not the status was "200".
        CD.showDialog(this, response.getMessage());
    }
}
