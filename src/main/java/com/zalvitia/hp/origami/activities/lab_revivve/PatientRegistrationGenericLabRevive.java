/*
 * Registers a new patient from a form and can pass the saved patient to a detail screen. On create
 * it asks for permissions, starts location retrieval and sends three GET requests for genders, age
 * types and blood groups. Each response comes back through onTaskCompleted, keyed by TaskType, and
 * fills the matching spinner; spinner listeners keep the current choices in fields that validation
 * and saving read later. Proceed runs a first check, then a confirmation dialog validates again,
 * builds a PatientRecordGeneric, encrypts its JSON and posts it. The save response builds a
 * PatientsGeneric from that same record and those choices, while the presenter, which gets this
 * activity as its view, reports location text and progress back.
 */
package com.zalvitia.hp.origami.activities.lab_revivve;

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
import android.view.WindowManager;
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
 * LocationBaseActivity supplies getLocation and getLocationManager and calls
 * getLocationConfiguration and the location callbacks below. SampleView lets SamplePresenter
 * update this screen, and AsyncTaskListenerObject receives results from both the GET and the POST
 * tasks.
 */
public class PatientRegistrationGenericLabRevive extends LocationBaseActivity implements SamplePresenter.SampleView, AsyncTaskListenerObject {
    /**
     * Used only for the location request in onCreate and matched in onRequestPermissionsResult;
     * the wider Android 13 request uses code 0, which that handler does not act on.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    private ProgressDialog progressDialog;
    private SamplePresenter samplePresenter;
    /**
     * Stays null until setText delivers a location string; in this class it is read only for log
     * output and is not added to the saved record.
     */
    String GLOBAL_LOCATION_STR;
    private String[]list;
    /**
     * Plain form inputs; first name, age and mobile number are required, and the rest are optional
     * and are stored as trimmed text.
     */
    EditText firstName, age, mobileNumber, emergencyNumber, address, email, registrationNumber, careOf;
    SearchableSpinner genderSpinner, ageTypeSpinner, bloodGroupSpinner;
    private File actualImage;
    CustomDialog CD = new CustomDialog();
    private File compressedImage = null;
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    GenderSpinnerAdapter genderSpinnerAdapter;
    AgeTypesSpinnerAdapter ageTypesSpinnerAdapter;
    BGSpinnerAdapter bgSpinnerAdapter;
    /**
     * Each selection is null until its spinner reports an item. Gender and age type must be
     * non-null before a save, while blood group may stay null.
     */
    GenderPojo selectedGender = null;
    AgeTypesPojo selectedAgeTypes = null;
    BGPojo selectedBloodGroups = null;
    Button backBtn,proceedBtn;
    /**
     * Assigned when the user confirms registration and read again when the save response arrives,
     * to build the PatientsGeneric; a later confirmation overwrites it.
     */
    PatientRecordGeneric patientRecord =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new_patient_generic);

        Intent intent = getIntent();
        String module_id = intent.getStringExtra("module_id");
        String module_name = intent.getStringExtra("module_name");

        // The two extras are only logged here; nothing else in this class reads them.
        Log.e("Module Name", module_name);
        Log.e("Module_Id", module_id);

        // On API 33 and above a wide permission request is made first, separate from the location
        // request below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions();
        }

        // The presenter is created before getLocation is called, so location callbacks forwarded
        // in onLocationChanged and onLocationFailed find a non-null presenter.
        samplePresenter = new SamplePresenter(this);
        // Check for location permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Request location permissions
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            // Permissions are already granted, get the location
            getLocation();
            // GLOBAL_LOCATION_STR is filled only through setText, so this logs something only if a
            // location arrived before getLocation returned.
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

        // The three lookup requests are independent: each checks connectivity on its own, so an
        // offline device gets the dialog once per request. Results may arrive in any order because
        // onTaskCompleted dispatches on TaskType.
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject object = new UploadObject();
                // The request target is this base URL joined with the method name; the same
                // TaskType is set on the object and passed to the task so the callback can tell
                // the responses apart.
                object.setUrl("https://www.server.example/app/api/version_two");
                object.setMethordName("/genders");
                object.setTasktype(TaskType.GET_GENDERS);
                new Generic_Async_Get(this, this, TaskType.GET_GENDERS).execute(object);
            } else {
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(PatientRegistrationGenericLabRevive.this,"Something Bad happened . Please reinstall the application and try again.");
        }

        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://www.server.example/app/api/version_two");
                object.setMethordName("/ageTypes");
                object.setTasktype(TaskType.GET_AGE_TYPES);
                new Generic_Async_Get(this, this, TaskType.GET_AGE_TYPES).execute(object);
            } else {
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(PatientRegistrationGenericLabRevive.this,"Something Bad happened . Please reinstall the application and try again.");
        }

        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://www.server.example/app/api/version_two");
                object.setMethordName("/bloodGroup");
                object.setTasktype(TaskType.GET_BLOOD_GROUPS);
                new Generic_Async_Get(this, this, TaskType.GET_BLOOD_GROUPS).execute(object);
            } else {
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(PatientRegistrationGenericLabRevive.this,"Something Bad happened . Please reinstall the application and try again.");
        }

        // Stores the adapter's item object itself, so the cast must match the adapter installed in
        // onTaskCompleted for this spinner.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGender = (GenderPojo) parent.getItemAtPosition(position);

            }

            // Leaves the previous selection in place rather than clearing it.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Age type is not checked by Proceed; it is enforced only later in the confirmation
        // dialog.
        ageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAgeTypes = (AgeTypesPojo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Blood group is optional; if it is never chosen, the saved record carries a null blood
        // group.
        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBloodGroups = (BGPojo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shares the same exit confirmation as the system back button.
        backBtn.setOnClickListener(v -> {
            showExitConfirmationDialog();
        });

        // The location is only logged, whether found or not, and never blocks registration. The
        // checks run in order (first name, gender, age, mobile) and the first failure shows a
        // dialog and stops.
        proceedBtn.setOnClickListener(v -> {
            if (GLOBAL_LOCATION_STR!=null) {
                Log.d("Location", "Location: " + GLOBAL_LOCATION_STR);
            } else{
                Log.d("Location", "Location Not Found");
            }

            // These checks use untrimmed text, so an entry of only spaces passes here and is
            // rejected by the trimmed checks in the confirmation dialog.
            if (firstName.getText().toString().isEmpty()){
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Please Enter First Name");
            } else if (selectedGender == null){
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Please Select Gender");
            } else if (age.getText().toString().isEmpty()) {
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Please Enter Age");
            } else if (mobileNumber.getText().toString().isEmpty()) {
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Please Enter Mobile Number");
            } else {
                // Age type, mobile format and emergency number format are checked only inside this
                // dialog's Yes handler.
                showAddConfirmationDialog();
            }
        });
    }

    /**
     * Calls the Activity overload that takes an array and a request code. The whole list is
     * requested only when read external storage is not yet granted, and the results come back with
     * code 0.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CHANGE_NETWORK_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_MEDIA_IMAGES}
                    , 0);
        }
    }

    /**
     * Yes finishes the activity and discards everything typed in; No has an empty handler, so the
     * dialog simply closes and the form stays as it was.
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

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Validation runs only after the user says Yes, and any failure returns before the record is
     * built, so nothing is sent.
     */
    private void showAddConfirmationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Register Patient")
                .setMessage("Are you sure you want to register this patient?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Every value is trimmed here, so an entry of " 12 " for age is stored as
                    // "12".
                    String name = firstName.getText().toString().trim();
                    String ageText = age.getText().toString().trim();
                    String mobileNo = mobileNumber.getText().toString().trim();
                    String emergency = emergencyNumber.getText().toString().trim();
                    String patientCareOf = careOf.getText().toString().trim();

                    // Text field failures put an error on the field and focus it, while spinner
                    // failures show a CustomDialog message.
                    if (name.isEmpty()) {
                        firstName.setError("Enter Patient Name");
                        firstName.requestFocus();
                        return;
                    }

                    else if (selectedGender == null) {

                        CD.showDialog(PatientRegistrationGenericLabRevive.this, "Please Select Gender");

                        return;
                    }
                    else if (ageText.isEmpty()) {
                        age.setError("Enter Age");
                        age.requestFocus();
                        return;
                    }

                    else if (selectedAgeTypes == null || selectedAgeTypes.getAgeId() == null) {
                        CD.showDialog(PatientRegistrationGenericLabRevive.this, "Please Select Age Types");
                        return;
                    }
                    else if (mobileNo.isEmpty() || !mobileNo.matches("\\d{10}")) {
                        mobileNumber.setError("Enter valid 10-digit Mobile No");
                        mobileNumber.requestFocus();
                        return;
                    }
                    else if (!emergency.isEmpty() && !emergency.matches("\\d{1,15}")) {
                        emergencyNumber.setError("Enter valid Emergency No (digits only)");
                        emergencyNumber.requestFocus();
                        return;
                    }

                    // Built only after every check has passed; all values, IDs included, are
                    // stored as strings.
                    patientRecord = new PatientRecordGeneric();
                    patientRecord.setFirstName(name);
                    patientRecord.setGender(String.valueOf(selectedGender.getGenderId()));
                    patientRecord.setPatientAge(String.valueOf(ageText));
                    patientRecord.setPatientAgeType(String.valueOf(selectedAgeTypes.getAgeId()));
                    patientRecord.setPatientMobile(mobileNo);
                    patientRecord.setAddress(address.getText().toString().trim());
                    patientRecord.setEmail(email.getText().toString().trim());
                    // With no blood group selected the field is set to null instead of an ID
                    // string.
                    patientRecord.setBloodGroupType(selectedBloodGroups != null ? String.valueOf(selectedBloodGroups.getBgId()) : null);
                    patientRecord.setHospitalRegNo(registrationNumber.getText().toString().trim());

                    // A blank emergency number is stored as "0" so the save handler's
                    // Long.parseLong gets a number: blank gives "0", which parses to 0.
                    if (emergency != null && !emergency.isEmpty()) {
                        patientRecord.setEmergencyContactNo(emergency);
                    } else {
                        patientRecord.setEmergencyContactNo("0");
                    }

                    // A blank care-of value is stored as an empty string, not null.
                    if (patientCareOf != null && !patientCareOf.isEmpty()) {
                        patientRecord.setPatientCareOf(patientCareOf);
                    } else {
                        patientRecord.setPatientCareOf("");
                    }

                    // The record is serialised to JSON text, and that text is what gets encrypted
                    // and sent.
                    savePatientServiceCall(patientRecord.getJsonToSave().toString());
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Sends the JSON only when online. Its result reaches onTaskCompleted as SAVE_PATIENT_GENERIC,
     * where patientRecord is read back.
     */
    private void savePatientServiceCall(String JSON_TO_SAVE){
        if (AppStatus.getInstance(this).isOnline()) {
            String abcder = null;
            UploadObject UD = new UploadObject();
            try {
                UD.setUrl("https://www.server.example/app/api/version_two");
                UD.setMethordName("/savePatientGeneric");
                UD.setTasktype(TaskType.SAVE_PATIENT_GENERIC);


                // The encrypted text becomes the request parameter. If encryption throws, the
                // catch only logs, and the request is still posted with abcder still null.
                abcder = EncryptDecrypt.encrypt(JSON_TO_SAVE);

                Log.i("JSON To Save", "JSON Enc: " + abcder.toString());
            } catch (Exception JSONerror) {
                Log.e("Any Exception: ", JSONerror.getMessage());
            }
            UD.setParam(abcder);
            Log.e("Object: ", "Object: " + UD.getUrl() + UD.getMethordName() + UD.getMasterName() + " BODY: " + UD.getParam());

            // Generic_Async_Post is given this activity as its listener, so the save result comes
            // back through onTaskCompleted.
            new Generic_Async_Post(PatientRegistrationGenericLabRevive.this, this, TaskType.SAVE_PATIENT_GENERIC).execute(UD);
        } else {
            CD.showDialog(PatientRegistrationGenericLabRevive.this, "Internet not Available. Please Connect to the Internet and try again.");
        }
    }

    /**
     * Back goes through the same confirmation as the Back button instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showExitConfirmationDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on the location request code. Only grantResults[0], the fine-location entry,
        // decides the outcome, so granting only coarse location goes to the denied branch.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, get the location
                getLocation();
            } else {
                // Permission denied
                Log.d("Location", "Permission denied");
            }
        }
    }

    /**
     * Library hook that supplies the location setup; the two strings are the rationale and GPS
     * messages shown by the location library.
     */
    @Override
    public LocationConfiguration getLocationConfiguration() {
        return Configurations.defaultConfiguration("Permission Required !", "GPS needs to be turned on.");
    }

    /**
     * Location results are not handled here; the presenter handles them and reports back through
     * the SampleView methods.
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
     * The progress dialog is shown only while a location request is still pending and no library
     * dialog is on screen, so it never covers a permission or GPS prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getLocationManager().isWaitingForLocation() && !getLocationManager().isAnyDialogShowing()) {
            displayProgress();
        }
    }

    /**
     * Hides the progress dialog when the screen leaves the foreground; onResume shows it again if
     * the request is still pending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    /**
     * The dialog is created once and reused. The isShowing check keeps a second show call from
     * running while it is already visible.
     */
    private void displayProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            progressDialog.setMessage("Getting location...");
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Always returns an empty string; the current location text is kept in GLOBAL_LOCATION_STR
     * instead.
     */
    @Override
    public String getText() {
        return "";
    }

    /**
     * Stores the latest location text for the Proceed handler's log output and overwrites any
     * earlier value.
     */
    @Override
    public void setText(String text) {
        GLOBAL_LOCATION_STR = text;
        Log.e("Location GPS", text);

    }

    /**
     * Message updates are dropped unless the progress dialog exists and is visible.
     */
    @Override
    public void updateProgress(String text) {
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

    /**
     * Releases the presenter after the superclass teardown; it was created in onCreate, so it is
     * non-null here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        samplePresenter.destroy();
    }

    /**
     * The Up button finishes at once, with no exit confirmation, unlike Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Handle the Up button click here
            finish(); // This finishes the current activity and navigates back
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two separate if chains handle the four task types: the first covers genders and age types,
     * the second blood groups and saving. Since each TaskType matches one branch, one result runs
     * exactly one handler. Each handler first compares the HTTP code as a string with "200", then
     * the status inside the parsed body with "200".
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        if (TaskType.GET_GENDERS == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))){
                SuccessResponse Response = JsonParse.getSuccessResponse(result.getResponse());
                if (Response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is ", Response.getData());
                    List<GenderPojo> genderList = JsonParse.parseGender(Response.getData() );
                    // A non-empty list creates a new adapter and replaces any earlier one; an
                    // empty or null list leaves the spinner as it was and shows a message.
                    if (genderList != null && genderList.size() > 0) {
                        genderSpinnerAdapter = new GenderSpinnerAdapter(this, android.R.layout.simple_spinner_item, genderList);
                        genderSpinner.setAdapter(genderSpinnerAdapter);
                    } else {
                        CD.showDialog(PatientRegistrationGenericLabRevive.this, "No Genders Found!");
                    }
                } else {
                    CD.showDialog(PatientRegistrationGenericLabRevive.this, "No Data Found");
                }
            }else {
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Error: " + result.getResponseCode());
            }
        } else if (TaskType.GET_AGE_TYPES == taskType) {
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse Response = JsonParse.getSuccessResponse(result.getResponse());
                if (Response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is: ", Response.getData());
                    List<AgeTypesPojo> ageTypesList = JsonParse.parseAgeTypes(Response.getData() );
                    if (ageTypesList != null && ageTypesList.size() > 0) {
                        ageTypesSpinnerAdapter = new AgeTypesSpinnerAdapter(this, android.R.layout.simple_spinner_item, ageTypesList);
                        ageTypeSpinner.setAdapter(ageTypesSpinnerAdapter);
                    } else {
                        CD.showDialog(PatientRegistrationGenericLabRevive.this, "No Data Found!");
                    }
                } else {
                    CD.showDialog(PatientRegistrationGenericLabRevive.this, "No Data Found");
                }
            }else {
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Error: " + result.getResponseCode());
            }
        }

        // A plain if rather than else if; this is harmless because a gender or age type result
        // cannot also match these task types.
        if (TaskType.GET_BLOOD_GROUPS == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))){
                SuccessResponse Response = JsonParse.getSuccessResponse(result.getResponse());
                if (Response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    Log.e("Response.getData is: ", Response.getData());
                    List<BGPojo> bgList = JsonParse.parseBloodGroups(Response.getData() );
                    if (bgList != null && bgList.size() > 0) {
                        bgSpinnerAdapter = new BGSpinnerAdapter(this, android.R.layout.simple_spinner_item, bgList);
                        bloodGroupSpinner.setAdapter(bgSpinnerAdapter);
                    } else {
                        CD.showDialog(PatientRegistrationGenericLabRevive.this, "No Data Found!");
                    }
                } else {
                    CD.showDialog(PatientRegistrationGenericLabRevive.this, "No Data Found");
                }
            }else {
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "Error: " + result.getResponseCode());
            }
        } else if (TaskType.SAVE_PATIENT_GENERIC == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse Response = JsonParse.getSuccessResponse(result.getResponse());
                if (Response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    // Success also needs this exact message text, compared without case; any other
                    // message text is shown to the user as it is.
                    if (Response.getMessage().equalsIgnoreCase("Patient saved successfully.")) {
                        // Without a record nothing is shown at all, even though the server
                        // reported success.
                        if (patientRecord != null) {

                            // The new patient ID is read from the response data; non-numeric data
                            // leaves it at 0 and only prints the stack trace.
                            long patientId = 0;
                            try {
                                patientId = Long.parseLong(Response.getData());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            PatientsGeneric patientsGeneric = new PatientsGeneric();
                            patientsGeneric.setPatientId(patientId);
                            patientsGeneric.setPatientName(patientRecord.getFirstName());
                            patientsGeneric.setPatientAge(patientRecord.getPatientAge());
                            patientsGeneric.setCareOf(patientRecord.getPatientCareOf());
                            // The mobile number was checked as ten digits, so it always parses.
                            // The emergency number is either "0" or at most 15 digits, so it fits
                            // in a long, whose maximum has 19 digits.
                            patientsGeneric.setPatientMobile(Long.parseLong(patientRecord.getPatientMobile()));
                            patientsGeneric.setEmergencyMobile(Long.parseLong(patientRecord.getEmergencyContactNo()));
                            // The address, email and registration number are trimmed field text,
                            // and null is mapped to an empty string before it is passed on.
                            patientsGeneric.setAddress(patientRecord.getAddress() != null ? patientRecord.getAddress() : "");
                            patientsGeneric.setEmail(patientRecord.getEmail() != null ? patientRecord.getEmail() : "");
                            patientsGeneric.setHospitalRegNo(patientRecord.getHospitalRegNo() != null ? patientRecord.getHospitalRegNo() : "");

                            // Automatically set CreatedDate to the current timestamp
                            long currentTimestamp = System.currentTimeMillis();
                            patientsGeneric.setCreatedDate(currentTimestamp);

                            // New gender, age type and blood group objects are built from the
                            // selected items, copying only their ID and name.
                            GenderPojo genderPojo = new GenderPojo();
                            genderPojo.setGenderId(selectedGender.getGenderId());
                            genderPojo.setGenderName(selectedGender.getGenderName());
                            patientsGeneric.setGender(genderPojo);

                            AgeTypesPojo ageTypesPojo = new AgeTypesPojo();
                            ageTypesPojo.setAgeName(selectedAgeTypes.getAgeName());
                            ageTypesPojo.setAgeId(selectedAgeTypes.getAgeId());
                            patientsGeneric.setAgeId(ageTypesPojo);

                            // The blood group object is attached only when one was selected;
                            // otherwise the patient's blood group is null.
                            if (selectedBloodGroups != null) {
                                BGPojo bgPojo = new BGPojo();
                                bgPojo.setBgName(selectedBloodGroups.getBgName());
                                bgPojo.setBgId(selectedBloodGroups.getBgId());
                                patientsGeneric.setBgId(bgPojo);
                            } else {
                                patientsGeneric.setBgId(null);
                            }


                            // The prompt cannot be cancelled, so the user must choose. Yes passes
                            // the patient as the "patient_object" extra, which needs
                            // PatientsGeneric to be Serializable or Parcelable, and finishes this
                            // screen; No closes the prompt and shows a CustomDialog message.
                            new AlertDialog.Builder(this)
                                    .setTitle("Proceed?")
                                    .setMessage("Do you want to proceed to enter the Patient Laboratory Charges ?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", (dialog, which) -> {
                                        Intent intent1 = new Intent(this, PatientDetailActivityLabRevive.class);
                                        intent1.putExtra("patient_object", patientsGeneric);
                                        startActivity(intent1);
                                        finish(); // Finish the current activity after starting the new activity
                                    })
                                    .setNegativeButton("No", (dialog, which) -> {
                                        dialog.dismiss();
                                        CD.showDismissActivityDialog(this, "Patient saved successfully.");
                                    })
                                    .show();
                        }
                    } else {
                        // The server's own message is shown when the status is 200 but the text
                        // differs.
                        CD.showDialog(PatientRegistrationGenericLabRevive.this, Response.getMessage());
                    }
                } else {
                    CD.showDialog(PatientRegistrationGenericLabRevive.this, Response.getMessage());
                }
            } else {
                // A non-200 HTTP code on save shows this fixed message instead of the code.
                CD.showDialog(PatientRegistrationGenericLabRevive.this, "No Data Found");
            }
        }
    }
}
