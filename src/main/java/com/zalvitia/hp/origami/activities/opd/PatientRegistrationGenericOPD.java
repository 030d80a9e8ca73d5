/*
 * Registers a new outpatient: the form loads gender, age-type and blood-group lists from the
 * server into searchable spinners, validates what the user enters, encrypts the record as JSON and
 * posts it. All four server calls run asynchronously and report back through onTaskCompleted,
 * which tells them apart by TaskType. After a successful save it builds a PatientsGeneric from the
 * saved form and the selected spinner items, then offers to open a follow-up screen. Location is
 * gathered alongside through the location base class and SamplePresenter, and the resulting string
 * is only logged. Subclasses can change the follow-up question and screen by overriding
 * proceedQuestion and proceedIntent.
 */
package com.zalvitia.hp.origami.activities.opd;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalvitia.hp.origami.Adapter.AgeTypesSpinnerAdapter;
import com.zalvitia.hp.origami.Adapter.BGSpinnerAdapter;
import com.zalvitia.hp.origami.Adapter.GenderSpinnerAdapter;
import com.zalvitia.hp.origami.Modals.AgeTypesPojo;
import com.zalvitia.hp.origami.Modals.BGPojo;
import com.zalvitia.hp.origami.Modals.GenderPojo;
import com.zalvitia.hp.origami.Modals.PatientRecordGeneric;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;
import com.zalvitia.hp.origami.utilities.SamplePresenter;
import com.doi.spinnersearchable.SearchableSpinner;
import com.kushkumardhawan.locationmanager.base.LocationBaseActivity;
import com.kushkumardhawan.locationmanager.configuration.Configurations;
import com.kushkumardhawan.locationmanager.configuration.LocationConfiguration;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as both the SampleView that SamplePresenter reports location progress to and the listener
 * that receives every Generic_Async_Get and Generic_Async_Post result, so all network and location
 * outcomes end up in this one activity.
 */
public class PatientRegistrationGenericOPD extends LocationBaseActivity implements SamplePresenter.SampleView, AsyncTaskListenerObject {
    /**
     * Holds whatever text the presenter last passed to setText; it stays null until then, and in
     * this class it is read only for log messages in onCreate and the proceed click handler.
     */
    String GLOBAL_LOCATION_STR;
    EditText
            firstName,
            age,
            mobileNumber,
            emergencyNumber,
            email,
            address,
            registrationNumber,
            careOf;
    /**
     * These stay empty until the matching lookup call succeeds and onTaskCompleted installs an
     * adapter; each one's listener copies the chosen item into the selected* field below.
     */
    SearchableSpinner

            genderSpinner,
            ageTypeSpinner,
            bloodGroupSpinner;
    Button backBtn, proceedBtn;
    GenderSpinnerAdapter genderSpinnerAdapter;
    AgeTypesSpinnerAdapter ageTypesSpinnerAdapter;
    BGSpinnerAdapter bgSpinnerAdapter;
    /**
     * Each is null until its spinner reports a selection; gender and age type must be set before a
     * save is attempted, while blood group may stay null and is then sent as a null id.
     */
    GenderPojo selectedGender;
    AgeTypesPojo selectedAgeTypes;
    BGPojo selectedBloodGroups;
    CustomDialog CD = new CustomDialog();
    private ProgressDialog progressDialog;
    private SamplePresenter samplePresenter;
    private File actualImage;
    private File compressedImage = null;
    private String[] list;
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; the broader
     * request made in requestPermissions uses code 0 and is passed only to the superclass.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;

    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Built when the confirmation dialog's checks pass and read again when the save response
     * arrives, where its fields are copied into the PatientsGeneric passed to the next screen.
     */
    PatientRecordGeneric patientRecord = null;

    /**
     * Order matters here: the presenter must exist before getLocation runs, because location
     * callbacks forward to it, and the views must be bound before the listeners are attached
     * further down.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new_patient_generic);
        Intent intent = getIntent();
        String module_id = intent.getStringExtra("module_id");
        String module_name = intent.getStringExtra("module_name");
        Log.e("Module Name", module_name);
        Log.e("Module_Id", module_id);

        // On API 33 and above a wider set of permissions is requested as well, separately from the
        // location-only request that follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions();

        }
        samplePresenter = new SamplePresenter(this);
        // Check if permission is already granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            // getLocation is provided by LocationBaseActivity, so the location string is logged
            // only if setText has already stored one.
            getLocation();
            if (GLOBAL_LOCATION_STR != null) {
                Log.d("Location", "Location: " + GLOBAL_LOCATION_STR);
            }
        }
        // The careOf field is bound to the view id careOff, so the view id and the field name
        // differ.
        firstName = findViewById(R.id.firstName);
        age = findViewById(R.id.age);
        mobileNumber = findViewById(R.id.mobileNumber);
        emergencyNumber = findViewById(R.id.emergencyNumber);
        address = findViewById(R.id.address);
        email = findViewById(R.id.email);
        registrationNumber = findViewById(R.id.registrationNumber);
        careOf = findViewById(R.id.careOff);
        // Spinners
        genderSpinner = findViewById(R.id.genderSpinner);
        ageTypeSpinner = findViewById(R.id.ageTypeSpinner);
        bloodGroupSpinner = findViewById(R.id.bloodGroupSpinner);
        // Buttons
        proceedBtn = findViewById(R.id.proceedBtn);
        backBtn = findViewById(R.id.backBtn);

        // Each lookup call has its own try block, so a failure while starting one does not stop
        // the other two; each result arrives later in onTaskCompleted, tagged with the TaskType
        // given here.
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                final UploadObject object = new UploadObject();
                object.setUrl("https://www.api.example/app/api/version_two");
                object.setMethordName("/genders");
                object.setTasktype(TaskType.GET_GENDERS);
                // The same TaskType is set on the UploadObject and passed to the task;
                // onTaskCompleted branches only on the task's value.
                new Generic_Async_Get(this, this, TaskType.GET_GENDERS).execute(object);

            } else
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }

        try {
            if (AppStatus.getInstance(this).isOnline()) {
                final UploadObject object = new UploadObject();
                object.setUrl("https://www.api.example/app/api/version_two");
                object.setMethordName("/ageTypes");
                object.setTasktype(TaskType.GET_AGE_TYPES);
                new Generic_Async_Get(this, this, TaskType.GET_AGE_TYPES).execute(object);

            } else
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                final UploadObject object = new UploadObject();
                object.setUrl("https://www.api.example/app/api/version_two");
                object.setMethordName("/bloodGroup");
                object.setTasktype(TaskType.GET_BLOOD_GROUPS);
                new Generic_Async_Get(this, this, TaskType.GET_BLOOD_GROUPS).execute(object);

            } else
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
        // Set up Gender Spinner Listener
        genderSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // The cast relies on the spinner's adapter holding GenderPojo items, which is true
                // once onTaskCompleted has installed GenderSpinnerAdapter.
                selectedGender = (GenderPojo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Set up Age Type Spinner Listener
        ageTypeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Once the selected age type is stored here, showAddConfirmationDialog checks it
                // for null and also checks its id for null.
                selectedAgeTypes = (AgeTypesPojo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Set up Blood Group Spinner Listener
        bloodGroupSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Blood group is optional, so if no item is ever selected this field stays null
                // and the saved record carries a null blood group id.
                selectedBloodGroups = (BGPojo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // button listeners
        backBtn.setOnClickListener(v -> showExitConfirmationDialog());
        // This first check only requires a non-empty name, a gender, an age and a mobile number;
        // age type and the number formats are checked after the user presses Yes in the
        // confirmation dialog.
        proceedBtn.setOnClickListener(v -> {
            if (GLOBAL_LOCATION_STR != null) {
                Log.d("Location", "Location: " + GLOBAL_LOCATION_STR);
            } else {
                Log.d("Location", "Location Not Found");
            }
            // Validate inputs
            if (firstName.getText().toString().isEmpty()) {
                CD.showDialog(this, "Please Enter First Name");

            } else if (selectedGender == null) {
                CD.showDialog(this, "Please Select Gender");
            } else if (age.getText().toString().isEmpty()) {
                CD.showDialog(this, "Please Enter Age");
            } else if (mobileNumber.getText().toString().isEmpty()) {
                CD.showDialog(this, "Please Enter Mobile Number");
            } else {
                 showAddConfirmationDialog();
            }
        });
    }

    /**
     * Only when READ_EXTERNAL_STORAGE is not yet granted does this ask for the whole batch at once
     * with request code 0; the system drops permissions it does not treat as runtime permissions,
     * and this class does not act on the outcome.
     */
    private void requestPermissions() {
        if ((ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.INTERNET,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CHANGE_NETWORK_STATE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.VIBRATE,
                    android.Manifest.permission.SEND_SMS,
                    android.Manifest.permission.RECEIVE_SMS,
                    android.Manifest.permission.READ_MEDIA_IMAGES
            }, 0);
        }
    }

    /**
     * Shared by the back button and onBackPressed; Yes finishes the activity, and No leaves the
     * form and its entries as they are.
     */
    private void showExitConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit? All progress made will be lost.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog, do nothing
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * This is the full validation: each failure either puts an error on the field and focuses it
     * or shows a dialog, and only when everything passes is a record built and sent.
     */
    private void showAddConfirmationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Register Patient")
                .setMessage("Are you sure you want to register this patient?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // User clicked Yes, proceed with adding the record
                    String firstNameS = firstName.getText().toString().trim();
                    // Values are trimmed before checking, so an entry of only spaces counts as
                    // empty.
                    String ageS = age.getText().toString().trim();
                    String mobileNumberS = mobileNumber.getText().toString().trim();
                    String emergencyNumberS = emergencyNumber.getText().toString().trim();
                    String careOfS = careOf.getText().toString().trim();
                    // Check if fields are empty
                    if (firstNameS.isEmpty()) {
                        firstName.setError("Enter Patient Name");
                        firstName.requestFocus();
                    } else if (selectedGender == null) {
                        CD.showDialog(this, "Please Select Gender");
                    } else if (ageS.isEmpty()) {
                        age.setError("Enter Age");
                        age.requestFocus();
                    } else if (selectedAgeTypes == null) {
                        CD.showDialog(this, "Please Select Age Types");
                    } else if (selectedAgeTypes.getAgeId() == null) {
                        CD.showDialog(this, "Please Select Age Types");
                    } else if (mobileNumberS.isEmpty() || !mobileNumberS.matches("\\d{10}")) {
                        mobileNumber.setError("Enter valid 10-digit Mobile No");
                        mobileNumber.requestFocus();
                    } else if (!emergencyNumberS.isEmpty() && !emergencyNumberS.matches("\\d{1,15}")) {
                        emergencyNumber.setError("Enter valid Emergency No (digits only)");
                        emergencyNumber.requestFocus();
                    } else {
                        // A new record replaces any earlier one each time validation passes, so
                        // the save response is always matched against the latest attempt.
                        patientRecord = new PatientRecordGeneric();
                        patientRecord.setFirstName(firstNameS);
                        patientRecord.setGender(String.valueOf(selectedGender.getGenderId()));
                        patientRecord.setPatientAge(ageS);
                        patientRecord.setPatientAgeType(String.valueOf(selectedAgeTypes.getAgeId()));
                        patientRecord.setPatientMobile(mobileNumberS);
                        patientRecord.setAddress(address.getText().toString().trim());
                        patientRecord.setEmail(email.getText().toString().trim());
                        // String.valueOf runs only when a blood group was chosen; otherwise the
                        // record's blood group type is null.
                        patientRecord.setBloodGroupType(selectedBloodGroups != null ? String.valueOf(selectedBloodGroups.getBgId()) : null);
                        patientRecord.setHospitalRegNo(registrationNumber.getText().toString().trim());

                        // Optional fields fall back to defaults
                        if ((emergencyNumberS != null) && !(emergencyNumberS.isEmpty())) {
                            patientRecord.setEmergencyContactNo(emergencyNumberS);
                        } else {
                            patientRecord.setEmergencyContactNo("0");
                        }
                        // A blank care-of value is stored as an empty string rather than left
                        // unset.
                        if ((careOfS != null) && !(careOfS.isEmpty())) {
                            patientRecord.setPatientCareOf(careOfS);
                        } else {
                            patientRecord.setPatientCareOf("");
                        }
                        // Call the save function
                        savePatientServiceCall(patientRecord.getJsonToSave().toString());
                    }
                })
                .setNegativeButton("No", (dialog, which) -> {
                    // User clicked No
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Checks connectivity, encrypts the JSON string into the request body and posts it to the
     * savePatientGeneric endpoint; the outcome comes back in onTaskCompleted as
     * SAVE_PATIENT_GENERIC.
     */
    private void savePatientServiceCall(String jsonToSave) {
        if (AppStatus.getInstance(this).isOnline()) {
            String jsonBodyEncrypted = null; // BODY
            UploadObject uploadObject = new UploadObject();
            try {
                uploadObject.setUrl("https://www.api.example/app/api/version_two");
                uploadObject.setMethordName("/savePatientGeneric");
                uploadObject.setTasktype(TaskType.SAVE_PATIENT_GENERIC);
                jsonBodyEncrypted = EncryptDecrypt.encrypt(jsonToSave); // Encrypt the jsonToSave
                Log.i("JSON To Save", "JSON Enc: " + jsonBodyEncrypted.toString());
            } catch (Exception e) {
                Log.e("Any Exception: ", e.getMessage());
            }
            // The encrypted string is the whole request parameter; the plain JSON is never
            // attached to the upload object.
            uploadObject.setParam(jsonBodyEncrypted);
            Log.e("Object: ", "Object: " + uploadObject.getUrl() + uploadObject.getMethordName() + uploadObject.getMasterName() + " BODY: " + uploadObject.getParam());
            new Generic_Async_Post(this, this, TaskType.SAVE_PATIENT_GENERIC).execute(uploadObject);

        } else
            CD.showDialog(this, "Internet not Available. Please Connect to the Internet and try again.");

    }

    /**
     * Back navigation goes through the same exit confirmation as the on-screen back button instead
     * of closing at once.
     */
    @Override
    public void onBackPressed() {
        // Call the same confirmation dialog when back is pressed
        showExitConfirmationDialog();
    }

    /**
     * Only grantResults[0] is looked at, which is ACCESS_FINE_LOCATION in the request made in
     * onCreate; if the user allows only approximate location, grantResults[0] is denied and the
     * code takes the denied branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, continue with location retrieval
                getLocation();
            } else {
                // Permission denied
                Log.d("Location", "Permission denied");
            }
        }
    }

    /**
     * The location base class uses this configuration for its permission and GPS prompts, with the
     * two strings given as the prompt messages.
     */
    @Override
    public LocationConfiguration getLocationConfiguration() {
        return Configurations.defaultConfiguration("Permission Required !", "GPS needs to be turned on.");
    }

    /**
     * Location updates are handed to the presenter, which reports back through the SampleView
     * methods below, such as setText.
     */
    @Override
    public void onLocationChanged(Location location) {
        samplePresenter.onLocationChanged(location);
    }

    @Override
    public void onLocationFailed(int type) {
        samplePresenter.onLocationFailed(type);
    }

    /**
     * If a location request is still pending when the screen comes back and the base class is not
     * already showing a dialog, the progress dialog is shown again; onPause hides it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getLocationManager().isWaitingForLocation()
                && !getLocationManager().isAnyDialogShowing()) {
            displayProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    /**
     * The dialog is created once and reused, and show is skipped when it is already visible, so
     * repeated onResume calls do not stack dialogs.
     */
    private void displayProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Getting location...");
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The view exposes no text of its own, so an empty string is returned.
     */
    @Override
    public String getText() {
        return "";
    }

    /**
     * This is the only place GLOBAL_LOCATION_STR is set.
     */
    @Override
    public void setText(String text) {
        GLOBAL_LOCATION_STR = text; // Store the location string
        Log.e("Location GPS", text);
    }

    /**
     * Messages that arrive while no progress dialog is showing are ignored.
     */
    @Override
    public void updateProgress(final String text) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(text);
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onProcessTypeChanged(int processType) {
        samplePresenter.onProcessTypeChanged(processType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        samplePresenter.destroy();
    }

    /**
     * The toolbar home button finishes at once, unlike back navigation, which asks for
     * confirmation first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every branch compares the HTTP response code, and then the parsed status, as strings against
     * "200"; a failure at either level shows a dialog instead of filling a spinner or moving on.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        if (TaskType.GET_GENDERS == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
                if (response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is ", response.getData());
                    List<GenderPojo> genderPojoList = JsonParse.parseGender(response.getData());
                    // A null or empty parsed list leaves the gender spinner without an adapter, so
                    // no gender can be selected and the form cannot pass validation.
                    if (genderPojoList != null && genderPojoList.size() > 0) {
                        // Show results in spinner
                        genderSpinnerAdapter = new GenderSpinnerAdapter(this, android.R.layout.simple_spinner_item, genderPojoList);
                        genderSpinner.setAdapter(genderSpinnerAdapter);
                    } else {
                        CD.showDialog(this, "No Genders Found!");
                    }
                } else {
                    CD.showDialog(this, "No Data Found");
                }

            } else {
                CD.showDialog(this, "Error: " + result.getResponseCode());
            }
        } else if (TaskType.GET_AGE_TYPES == taskType) {
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
                if (response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is: ", response.getData());
                    List<AgeTypesPojo> ageTypesPojoList = JsonParse.parseAgeTypes(response.getData());
                    if (ageTypesPojoList != null && ageTypesPojoList.size() > 0) {
                        // Show results in spinner
                        ageTypesSpinnerAdapter = new AgeTypesSpinnerAdapter(this, android.R.layout.simple_spinner_item, ageTypesPojoList);
                        ageTypeSpinner.setAdapter(ageTypesSpinnerAdapter);
                    } else {
                        CD.showDialog(this, "No Data Found!");
                    }
                } else {
                    CD.showDialog(this, "No Data Found");
                }

            } else {
                CD.showDialog(this, "Error: " + result.getResponseCode());
            }
        }
        // This starts a separate if chain from the gender and age-type branches, but each branch
        // tests a different TaskType value, so at most one branch runs per call.
        if (TaskType.GET_BLOOD_GROUPS == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
                if (response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is: ", response.getData());
                    List<BGPojo> bgPojoList = JsonParse.parseBloodGroups(response.getData());
                    if (bgPojoList != null && bgPojoList.size() > 0) {
                        // Show results in spinner
                        bgSpinnerAdapter = new BGSpinnerAdapter(this, android.R.layout.simple_spinner_item, bgPojoList);
                        bloodGroupSpinner.setAdapter(bgSpinnerAdapter);
                    } else {
                        CD.showDialog(this, "No Data Found!");
                    }
                } else {
                    CD.showDialog(this, "No Data Found");
                }
            } else {
                CD.showDialog(this, "Error: " + result.getResponseCode());
            }

        } else if (TaskType.SAVE_PATIENT_GENERIC == taskType) {
            System.out.println(result.toString());
            // Unlike the lookup branches, a non-200 HTTP code here shows "No Data Found" rather
            // than the code.
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
                if (response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    // Success is recognised only by this exact message, ignoring case; any other
                    // message, even with status 200, is shown to the user and nothing more
                    // happens.
                    if (response.getMessage().equalsIgnoreCase("Patient saved successfully.")) {
                        if (patientRecord != null) {
                            // patientId stays 0 if the response data is not a number, and the flow
                            // continues with that id.
                            long patientId=0;
                            try {
                                patientId = Long.parseLong(response.getData());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            PatientsGeneric patientsGeneric = new PatientsGeneric();
                            patientsGeneric.setPatientId(patientId);
                            patientsGeneric.setPatientName(patientRecord.getFirstName());
                            patientsGeneric.setPatientAge(patientRecord.getPatientAge());
                            patientsGeneric.setCareOf(patientRecord.getPatientCareOf());
                            // Both parses hold after validation: the mobile number is exactly ten
                            // digits, and the emergency number is either "0" or at most 15 digits,
                            // well below the 19 digits a long can hold.
                            patientsGeneric.setPatientMobile(Long.parseLong(patientRecord.getPatientMobile()));
                            patientsGeneric.setEmergencyMobile(Long.parseLong(patientRecord.getEmergencyContactNo()));
                            patientsGeneric.setAddress((patientRecord.getAddress() != null) ? patientRecord.getAddress() : "");
                            patientsGeneric.setEmail((patientRecord.getEmail() != null) ? patientRecord.getEmail() : "");
                            patientsGeneric.setHospitalRegNo((patientRecord.getHospitalRegNo() != null) ? patientRecord.getHospitalRegNo() : "");
                            // The creation date is the device's current clock in milliseconds, not
                            // a value returned by the server.
                            long currentTimestamp = System.currentTimeMillis();
                            patientsGeneric.setCreatedDate(currentTimestamp);
                            // Setting gender object
                            GenderPojo gender = new GenderPojo();
                            gender.setGenderId(selectedGender.getGenderId());
                            gender.setGenderName(selectedGender.getGenderName());
                            patientsGeneric.setGender(gender);
                            // Setting age object
                            AgeTypesPojo age = new AgeTypesPojo();
                            age.setAgeName(selectedAgeTypes.getAgeName());
                            age.setAgeId(selectedAgeTypes.getAgeId());
                            patientsGeneric.setAgeId(age);
                            // Setting blood group object
                            if (selectedBloodGroups != null) {
                                BGPojo bloodGroup = new BGPojo();
                                bloodGroup.setBgName(selectedBloodGroups.getBgName());
                                bloodGroup.setBgId(selectedBloodGroups.getBgId());
                                patientsGeneric.setBgId(bloodGroup);
                            } else {
                                patientsGeneric.setBgId(null); // Set as null if no blood group is selected
                            }
                            // The dialog cannot be cancelled, so the user must choose between the
                            // follow-up screen and closing with the success message.
                            new AlertDialog.Builder(this)
                                    .setTitle("Proceed?")
                                    .setMessage(proceedQuestion())
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", (dialog, which) -> {
                                        // User clicked Yes, open the patient details screen
                                        Intent patientDetails = proceedIntent();
                                        // The whole PatientsGeneric goes to the next screen under
                                        // the key patient_object, and this activity finishes so
                                        // going back does not return to the filled form.
                                        patientDetails.putExtra("patient_object", patientsGeneric);
                                        startActivity(patientDetails);
                                        finish();
                                    })
                                    .setNegativeButton("No", (dialog, which) -> {
                                        // User clicked No, confirm the save and close
                                        dialog.dismiss();
                                        // The outer class is named explicitly because inside the
                                        // lambda the message must be shown for this activity.
                                        CD.showDismissActivityDialog(PatientRegistrationGenericOPD.this, "Patient saved successfully.");
                                    })
                                    .show();
                        }

                    } else {
                        CD.showDialog(this, response.getMessage());
                    }
                } else {
                    CD.showDialog(this, response.getMessage());
                }

            } else {
                CD.showDialog(this, "No Data Found");
            }
        }
    }

    /** The question asked after a save, and the screen that its Yes opens. */
    protected String proceedQuestion() {
        return "Do you want to proceed to enter the Patient OPD Charges ?";
    }

    /**
     * The intent returned here receives the patient_object extra and is started just before this
     * activity finishes, so an override must point to a screen that reads that extra.
     */
    protected Intent proceedIntent() {
        return new Intent(this, PatientDetailActivityOpd.class);
    }
}
