/*
 * Collects a new pharmacy patient's details, registers them with a remote service, and then offers
 * to carry the saved patient into the pharmacy sale screen. On creation it asks for permissions,
 * starts a location lookup and fires three GET requests. Their replies, handled in
 * onTaskCompleted, fill the gender, age-type and blood-group spinners, and each spinner's listener
 * stores the picked item in a selected* field. Proceed runs a first check, then a confirmation
 * dialog validates fully, builds the record kept in patientRecord, encrypts its JSON and posts it.
 * The save reply is combined with patientRecord and the selected* fields to build the patient
 * passed on by intent.
 */
package com.zalvitia.hp.origami.activities.pharmacy;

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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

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
 * The activity is both the view that SamplePresenter reports location progress to and the listener
 * for every network task it starts, so one onTaskCompleted receives every reply.
 */
public class PatientRegistrationGenericPharmacy extends LocationBaseActivity implements SamplePresenter.SampleView, AsyncTaskListenerObject {


    EditText firstName, age, mobileNumber, address, emergencyNumber, email, registrationNumber, careOf;
    /**
     * Last item reported by each spinner's listener. Each stays null until its spinner reports a
     * selection, and both validation chains treat null as "not chosen".
     */
    GenderPojo selectedGender;
    BGPojo selectedBloodGroups;
    AgeTypesPojo selectedAgeTypes;
    GenderSpinnerAdapter genderSpinnerAdapter;
    AgeTypesSpinnerAdapter ageTypesSpinnerAdapter;
    BGSpinnerAdapter bgSpinnerAdapter;
    Button backBtn, proceedBtn;
    SearchableSpinner genderSpinner;
    SearchableSpinner ageTypeSpinner;
    SearchableSpinner bloodGroupSpinner;
    private String[] list;
    CustomDialog CD = new CustomDialog();
    private File compressedImage = null;
    private File actualImage;
    /**
     * Captured once when the activity object is constructed, not when a dialog opens.
     * Calendar.MONTH is zero-based, so January gives 0.
     */
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    /**
     * Written by the confirmation dialog just before the save request and read back when the save
     * reply arrives, so the reply can be joined with what was sent. It stays null until a save is
     * attempted.
     */
    PatientRecordGeneric patientRecord = null;
    /**
     * Ties the location permission prompt to its result. onRequestPermissionsResult acts only on
     * this code and ignores the code 0 used by requestPermissions().
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    /**
     * Set from setText with the presenter's location text. It is only logged and is not part of
     * the saved patient record.
     */
    String GLOBAL_LOCATION_STR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new_patient_generic);

        Intent i = getIntent();
        // Both module extras are read only for logging and do not affect what this screen does.
        String module_id = i.getStringExtra("module_id");
        String module_name = i.getStringExtra("module_name");
        Log.e("Module Name", module_name);
        Log.e("Module_Id", module_id);

        // The broad permission request runs only on Android 13 (API 33) and later. Older versions
        // rely on the location-only request below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions();
        }
        // Must be created before getLocation() can run, because the location callbacks forward
        // straight to samplePresenter and would hit a null field otherwise.
        samplePresenter = new SamplePresenter(this);


        // The prompt is shown only when neither fine nor coarse location is granted. If either one
        // is already held, lookup starts at once.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            // Permission already granted, start location retrieval
            getLocation();
            // This is non-null here only if setText ran before getLocation() returned. Otherwise
            // the value arrives later through setText.
            if (GLOBAL_LOCATION_STR != null) {
                Log.d("Location", "Location: " + GLOBAL_LOCATION_STR);
            }
        }


        firstName = findViewById(R.id.firstName);
        age = findViewById(R.id.age);
        mobileNumber = findViewById(R.id.mobileNumber);
        emergencyNumber = findViewById(R.id.emergencyNumber);
        address = findViewById(R.id.address);
        email = findViewById(R.id.email);
        registrationNumber = findViewById(R.id.registrationNumber);
        careOf = findViewById(R.id.careOff);
        genderSpinner = findViewById(R.id.genderSpinner);
        ageTypeSpinner = findViewById(R.id.ageTypeSpinner);
        bloodGroupSpinner = findViewById(R.id.bloodGroupSpinner);
        proceedBtn = findViewById(R.id.proceedBtn);
        backBtn = findViewById(R.id.backBtn);

        // The three lookups are independent: each checks connectivity and catches its own
        // exceptions. When offline, the user therefore sees the same "Internet not Available"
        // dialog three times, once per lookup.
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject obj = new UploadObject();
                obj.setUrl("https://www.health-records.example/portal/api/version_two");
                obj.setMethordName("/genders");
                obj.setTasktype(TaskType.GET_GENDERS);
                // The activity is passed as both context and listener. The same TaskType goes into
                // the upload object and the constructor, and onTaskCompleted uses that type to
                // decide which spinner the reply fills.
                new Generic_Async_Get(PatientRegistrationGenericPharmacy.this, PatientRegistrationGenericPharmacy.this, TaskType.GET_GENDERS).execute(obj);


            } else {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Internet not Available. Please Connect to Internet and try again.");

            }
        } catch (Exception e) {
            CD.showDialog(PatientRegistrationGenericPharmacy.this, "Something Bad happened . Please reinstall the application and try again.");
        }

        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject obj = new UploadObject();
                obj.setUrl("https://www.health-records.example/portal/api/version_two");
                obj.setMethordName("/ageTypes");
                obj.setTasktype(TaskType.GET_AGE_TYPES);
                new Generic_Async_Get(PatientRegistrationGenericPharmacy.this, PatientRegistrationGenericPharmacy.this, TaskType.GET_AGE_TYPES).execute(obj);

            } else {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Internet not Available. Please Connect to Internet and try again.");

            }
        } catch (Exception e) {
            CD.showDialog(PatientRegistrationGenericPharmacy.this, "Something Bad happened . Please reinstall the application and try again.");
        }

        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject obj = new UploadObject();
                obj.setUrl("https://www.health-records.example/portal/api/version_two");
                obj.setMethordName("/bloodGroup");
                obj.setTasktype(TaskType.GET_BLOOD_GROUPS);
                new Generic_Async_Get(PatientRegistrationGenericPharmacy.this, PatientRegistrationGenericPharmacy.this, TaskType.GET_BLOOD_GROUPS).execute(obj);

            } else {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Internet not Available. Please Connect to Internet and try again.");

            }
        } catch (Exception e) {
            CD.showDialog(PatientRegistrationGenericPharmacy.this, "Something Bad happened . Please reinstall the application and try again.");
        }


        // Spinner items are the pojo objects from the parsed lists, so the cast matches the
        // adapter that onTaskCompleted installed.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGender = (GenderPojo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAgeTypes = (AgeTypesPojo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBloodGroups = (BGPojo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Back button
        backBtn.setOnClickListener(v -> {
            // Same confirmation as the system back key, so both ways out warn before discarding
            // the form.
            showExitConfirmationDialog();
        });

        // Proceed button
        proceedBtn.setOnClickListener(v -> {
            // Check if location is retrieved
            if (GLOBAL_LOCATION_STR != null) {
                Log.d("Location", "Location: " + GLOBAL_LOCATION_STR);
            } else {
                Log.d("Location", "Location Not Found");
            }

            // First-pass checks work on untrimmed text. Input of three spaces passes here but
            // fails the trimmed check in the confirmation dialog. Age type and number formats are
            // checked only there.
            if (firstName.getText().toString().isEmpty()) {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Please Enter First Name");
            } else if (selectedGender == null) {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Please Select Gender");
            } else if (age.getText().toString().isEmpty()) {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Please Enter Age");
            } else if (mobileNumber.getText().toString().isEmpty()) {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Please Enter Mobile Number");
            } else {
                // Show add confirmation dialog
                showAddConfirmationDialog();
            }
        });
    }

    /**
     * Requests a broad permission set, but only when external storage read is not granted. The
     * request code 0 is ignored by onRequestPermissionsResult, so nothing here reacts to the
     * outcome.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_MEDIA_IMAGES};
            requestPermissions(permissions, 0);
        }
    }

    private void showExitConfirmationDialog() {
        // "Yes" finishes the activity and drops all entered data. "No" has an empty handler, so
        // the dialog simply closes and the form stays as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(PatientRegistrationGenericPharmacy.this);
        builder.setMessage("Are you sure you want to exit? All progress made will be lost.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Re-validates at confirmation time, because spinner selections and fields can change between
     * Proceed and "Yes". Only when every check passes is the record built and sent.
     */
    private void showAddConfirmationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Register Patient")
                .setMessage("Are you sure you want to register this patient?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Get the input values
                    String name = firstName.getText().toString().trim();
                    // Values are trimmed before checking and saving, so surrounding spaces never
                    // reach the request body.
                    String ageValue = age.getText().toString().trim();
                    String mobile = mobileNumber.getText().toString().trim();
                    String emergencyNumberValue = emergencyNumber.getText().toString().trim();
                    String careOfValue = careOf.getText().toString().trim();

                    // Check required fields
                    if (name.isEmpty()) {
                        firstName.setError("Enter Patient Name");
                        firstName.requestFocus();
                    } else if (selectedGender == null) {
                        CD.showDialog(PatientRegistrationGenericPharmacy.this, "Please Select Gender");
                    } else if (ageValue.isEmpty()) {
                        age.setError("Enter Age");
                        age.requestFocus();
                    } else if (selectedAgeTypes == null || selectedAgeTypes.getAgeId() == null) {
                        CD.showDialog(PatientRegistrationGenericPharmacy.this, "Please Select Age Types");
                    } else if (mobile.isEmpty() || !mobile.matches("\\d{10}")) {
                        mobileNumber.setError("Enter valid 10-digit Mobile No");
                        mobileNumber.requestFocus();
                    } else if (!emergencyNumberValue.isEmpty() && !emergencyNumberValue.matches("\\d{1,15}")) {
                        emergencyNumber.setError("Enter valid Emergency No (digits only)");
                        emergencyNumber.requestFocus();
                    } else {

                        // Create a new patient record object
                        patientRecord = new PatientRecordGeneric();
                        patientRecord.setFirstName(name);
                        // Ids are sent as strings built with String.valueOf from the selected
                        // pojos.
                        patientRecord.setGender(String.valueOf(selectedGender.getGenderId()));
                        patientRecord.setPatientAge(ageValue);
                        patientRecord.setPatientAgeType(String.valueOf(selectedAgeTypes.getAgeId()));
                        patientRecord.setPatientMobile(mobile);
                        patientRecord.setAddress(address.getText().toString().trim());
                        patientRecord.setEmail(email.getText().toString().trim());
                        // Blood group is optional. With nothing selected, null is stored instead
                        // of an id.
                        patientRecord.setBloodGroupType(selectedBloodGroups != null ? String.valueOf(selectedBloodGroups.getBgId()) : null); // Handle null case
                        patientRecord.setHospitalRegNo(registrationNumber.getText().toString().trim());

                        // Handle optional fields
                        if (emergencyNumberValue != null && !emergencyNumberValue.isEmpty()) {
                            patientRecord.setEmergencyContactNo(emergencyNumberValue);
                        } else {
                            patientRecord.setEmergencyContactNo("0");
                        }

                        // Care-of is optional and defaults to empty text.
                        if (careOfValue != null && !careOfValue.isEmpty()) {
                            patientRecord.setPatientCareOf(careOfValue);
                        } else {
                            patientRecord.setPatientCareOf(""); // Default to empty string
                        }

                        // Save patient service call
                        savePatientServiceCall(patientRecord.getJsonToSave().toString());
                    }
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Sends the patient JSON to the save endpoint. The reply comes back through onTaskCompleted
     * under SAVE_PATIENT_GENERIC. Connectivity is checked again here because time may have passed
     * since onCreate.
     */
    private void savePatientServiceCall(String jsonToSave) {
        if (AppStatus.getInstance(this).isOnline()) {

            String Encryptedbody = null;
            UploadObject obj = new UploadObject();
            try {
                obj.setUrl("https://www.health-records.example/portal/api/version_two");
                obj.setMethordName("/savePatientGeneric");
                obj.setTasktype(TaskType.SAVE_PATIENT_GENERIC);
                // The body is sent encrypted.
                Encryptedbody = EncryptDecrypt.encrypt(jsonToSave);
                Log.i("JSON To Save", "JSON Enc: " + Encryptedbody.toString());

            } catch (Exception e) {
                Log.e("Any Exception: ", e.getMessage());
            }

            // The encrypted string is the entire request parameter.
            obj.setParam(Encryptedbody);

            Log.e("Object: ", "Object: " + obj.getUrl() + obj.getMethordName() + obj.getMasterName() + " BODY: " + obj.getParam());
            // POST counterpart of the lookup requests, with the same listener wiring.
            new Generic_Async_Post(PatientRegistrationGenericPharmacy.this, PatientRegistrationGenericPharmacy.this, TaskType.SAVE_PATIENT_GENERIC).execute(obj);
        } else {
            CD.showDialog(PatientRegistrationGenericPharmacy.this, "Internet not Available. Please Connect to the Internet and try again.");
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the exit confirmation instead of closing immediately.
        showExitConfirmationDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location prompt started in onCreate is handled here.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // grantResults[0] corresponds to the fine location entry, the first item in the
            // requested array. A denial is only logged, and the form still works without location.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, now get location
                getLocation();
            } else {
                // Permission denied, handle the failure case
                Log.d("Location", "Permission denied");
            }
        }
    }

    @Override
    public LocationConfiguration getLocationConfiguration() {
        // Default configuration from the location library, with the two texts used in its
        // permission and GPS prompts.
        return Configurations.defaultConfiguration("Permission Required !", "GPS needs to be turned on.");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location results and failures are not handled here. They are forwarded to
        // samplePresenter, which reports back through the SampleView methods below.
        samplePresenter.onLocationChanged(location);
    }

    @Override
    public void onLocationFailed(int failType) {
        samplePresenter.onLocationFailed(failType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows the progress dialog after returning to the screen, but only while a lookup is
        // still pending and the location manager has no dialog of its own open, so two dialogs
        // never stack.
        if (getLocationManager().isWaitingForLocation()
                && !getLocationManager().isAnyDialogShowing()) {
            displayProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: the progress dialog is hidden whenever the activity leaves the
        // foreground and is shown again on return if the lookup is still running.
        dismissProgress();
    }

    private void displayProgress() {
        // Created once and reused. Later calls only show it if it is hidden, so repeated calls
        // never open a second dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Getting location...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public String getText() {
        // Part of SampleView. This screen has no current text to offer, so it returns empty.
        return "";
    }

    @Override
    public void setText(String text) {
        // The presenter's latest location text replaces any earlier value.
        GLOBAL_LOCATION_STR = text;
        Log.e("Location GPS", text);

    }

    @Override
    public void updateProgress(String text) {
        // Updates the message only while the dialog is visible. Updates that arrive while it is
        // hidden are dropped.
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
        // Releases the presenter when the activity is destroyed.
        samplePresenter.destroy();
    }

    private ProgressDialog progressDialog;
    private SamplePresenter samplePresenter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes right away, with no exit confirmation, unlike the back
        // key and back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onTaskCompleted(ResponsePojoGet res, TaskType taskType) throws Exception {
        if (TaskType.GET_GENDERS == taskType) {
            System.out.println(res.toString());
            // A transport-level code other than "200", such as "500", is shown as "Error: 500".
            if (res.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(res.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is ", successResponse.getData());
                    List<GenderPojo> genderPojoList = JsonParse.parseGender(successResponse.getData());

                    // A null or empty gender list leaves the spinner without an adapter, so
                    // selectedGender stays null and the form cannot be submitted.
                    if (genderPojoList != null && genderPojoList.size() > 0) {

                        genderSpinnerAdapter = new GenderSpinnerAdapter(PatientRegistrationGenericPharmacy.this, android.R.layout.simple_spinner_item, genderPojoList);

                        genderSpinner.setAdapter(genderSpinnerAdapter);
                    } else {
                        CD.showDialog(PatientRegistrationGenericPharmacy.this, "No Genders Found!");
                    }
                } else {
                    CD.showDialog(PatientRegistrationGenericPharmacy.this, "No Data Found");
                }
            } else {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Error: " + res.getResponseCode());
            }
        } else if (TaskType.GET_AGE_TYPES == taskType) {
            if (res.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(res.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is: ", successResponse.getData());
                    List<AgeTypesPojo> ageTypesPojoList = JsonParse.parseAgeTypes(successResponse.getData());

                    if (ageTypesPojoList != null && ageTypesPojoList.size() > 0) {

                        // Replacing the adapter lets the spinner report a selection again through
                        // its listener, which updates selectedAgeTypes.
                        ageTypesSpinnerAdapter = new AgeTypesSpinnerAdapter(PatientRegistrationGenericPharmacy.this, android.R.layout.simple_spinner_item, ageTypesPojoList);

                        ageTypeSpinner.setAdapter(ageTypesSpinnerAdapter);
                    } else {
                        CD.showDialog(PatientRegistrationGenericPharmacy.this, "No Data Found!");
                    }
                } else {
                    CD.showDialog(PatientRegistrationGenericPharmacy.this, "No Data Found");
                }
            } else {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Error: " + res.getResponseCode());
            }
        }

        // Starts a second chain, separate from the genders and age-types chain above. The task
        // types do not overlap, so only one branch still runs.
        if (TaskType.GET_BLOOD_GROUPS == taskType) {
            System.out.println(res.toString());
            if (res.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(res.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is: ", successResponse.getData());
                    List<BGPojo> bgPojoList = JsonParse.parseBloodGroups(successResponse.getData());

                    if (bgPojoList != null && bgPojoList.size() > 0) {

                        // Blood groups are optional, so an empty list only shows a dialog.
                        // Registration can still go ahead with no blood group.
                        bgSpinnerAdapter = new BGSpinnerAdapter(PatientRegistrationGenericPharmacy.this, android.R.layout.simple_spinner_item, bgPojoList);

                        bloodGroupSpinner.setAdapter(bgSpinnerAdapter);
                    } else {
                        CD.showDialog(PatientRegistrationGenericPharmacy.this, "No Data Found!");
                    }
                } else {
                    CD.showDialog(PatientRegistrationGenericPharmacy.this, "No Data Found");
                }
            } else {
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "Error: " + res.getResponseCode());
            }
        } else if (TaskType.SAVE_PATIENT_GENERIC == taskType) {
            System.out.println(res.toString());
            if (res.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(res.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    // Success is recognised by this exact message, compared case-insensitively.
                    // Any other message, even with status "200", is shown to the user and nothing
                    // moves on.
                    if (successResponse.getMessage().equalsIgnoreCase("Patient saved successfully.")) {
                        if (patientRecord != null) {
                            // The new id comes from the reply data. If the data is "42", the id is
                            // 42. If it is not a number, the exception is printed and the id stays
                            // 0.
                            long patientId = 0;
                            try {
                                patientId = Long.parseLong(successResponse.getData());
                            } catch (NumberFormatException e) {
                                // Handle the exception if the string is not a valid number
                                e.printStackTrace();
                            }
                            PatientsGeneric patientsGeneric = new PatientsGeneric();
                            patientsGeneric.setPatientId(patientId);
                            patientsGeneric.setPatientName(patientRecord.getFirstName());
                            patientsGeneric.setPatientAge(patientRecord.getPatientAge());
                            patientsGeneric.setCareOf(patientRecord.getPatientCareOf());
                            // Safe to parse because the confirmation dialog only lets exactly ten
                            // digits through.
                            patientsGeneric.setPatientMobile(Long.parseLong(patientRecord.getPatientMobile()));
                            // Holds either the digits entered or the "0" default, so the parse
                            // gives, for example, 0 for an empty field.
                            patientsGeneric.setEmergencyMobile(Long.parseLong(patientRecord.getEmergencyContactNo()));
                            patientsGeneric.setAddress(patientRecord.getAddress() != null ? patientRecord.getAddress() : ""); // Set default value if needed
                            patientsGeneric.setEmail(patientRecord.getEmail() != null ? patientRecord.getEmail() : ""); // Set default value if needed
                            patientsGeneric.setHospitalRegNo(patientRecord.getHospitalRegNo() != null ? patientRecord.getHospitalRegNo() : ""); // Set default value if needed

                            // Setting the created date to the current time in milliseconds
                            long currentTimestamp = System.currentTimeMillis();
                            // The created date is set on the device when the reply arrives, in
                            // milliseconds since the epoch. It is not a value from the server.
                            patientsGeneric.setCreatedDate(currentTimestamp);

                            // Fresh pojos are built with only the id and name of each selection,
                            // and these copies go into the outgoing patient object.
                            GenderPojo selectedGenders = new GenderPojo();
                            selectedGenders.setGenderId(selectedGender.getGenderId());
                            selectedGenders.setGenderName(selectedGender.getGenderName());
                            patientsGeneric.setGender(selectedGenders);


                            AgeTypesPojo selectedAgeTypess = new AgeTypesPojo();
                            selectedAgeTypess.setAgeName(selectedAgeTypes.getAgeName());
                            selectedAgeTypess.setAgeId(selectedAgeTypes.getAgeId());
                            patientsGeneric.setAgeId(selectedAgeTypess);

                            // Mirrors the optional blood group in the saved record: no selection
                            // gives a null blood group on the patient object.
                            if (selectedBloodGroups != null) {
                                BGPojo selectedBloodGroupss = new BGPojo();
                                selectedBloodGroupss.setBgName(selectedBloodGroups.getBgName());
                                selectedBloodGroupss.setBgId(selectedBloodGroups.getBgId());
                                patientsGeneric.setBgId(selectedBloodGroupss);
                            } else {
                              patientsGeneric.setBgId(null);
                            }


                            // Not cancelable, so the user must pick Yes or No. A touch outside or
                            // the back key cannot leave the screen in between.
                            new AlertDialog.Builder(this)
                                    .setTitle("Proceed?")
                                    .setMessage("Do you want to proceed with the Pharmacy Sale?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", (dialog, which) -> {


                                        Intent intent = new Intent(this, PatientDetailPharmacySale.class);
                                        // The patient travels as an intent extra, which requires
                                        // PatientsGeneric to be Parcelable or Serializable.
                                        intent.putExtra("patient_object", patientsGeneric);

                                        startActivity(intent);
                                        // Finishing here removes the registration form from the
                                        // back stack, so going back from the sale screen does not
                                        // return to it.
                                        finish();
                                    })
                                    .setNegativeButton("No", (dialog, which) -> {
                                        dialog.dismiss();
                                        // Declining the sale still confirms the save, through
                                        // CustomDialog's dismiss-activity dialog.
                                        CD.showDismissActivityDialog(PatientRegistrationGenericPharmacy.this, "Patient saved successfully.");
                                    })
                                    .show();
                        }
                    } else {
                        // Shows the server's own message, for both the unexpected-message and
                        // non-200-status cases.
                        CD.showDialog(PatientRegistrationGenericPharmacy.this, successResponse.getMessage());
                    }
                } else {
                    CD.showDialog(PatientRegistrationGenericPharmacy.this, successResponse.getMessage());
                }
            } else {
                // A non-200 transport code on save is reported only as "No Data Found", without
                // the code.
                CD.showDialog(PatientRegistrationGenericPharmacy.this, "No Data Found");
            }
        }
    }
}
