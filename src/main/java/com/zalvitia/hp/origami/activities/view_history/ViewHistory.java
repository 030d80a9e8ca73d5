/*
 * Lets the user find registered patients by mobile number, by selected tags or by name, then open
 * a patient's consultation records or follow-up records. Each search or lookup builds an
 * UploadObject, encrypts a small JSON body when there is one, and starts an async GET or POST
 * task. Every task reports back through onTaskCompleted, which picks its branch by TaskType and
 * either fills the results list, fills the tag spinner or opens a popup list. The fields
 * patientsGenericList, selectedPatient and selectedNames carry state between these steps. A
 * patient row must be tapped before the action dialog or either popup runs, because they all read
 * selectedPatient.
 */
package com.zalvitia.hp.origami.activities.view_history;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Adapter.FollowUpAdapter;
import com.zalvitia.hp.origami.Adapter.PatientsListAdapter;
import com.zalvitia.hp.origami.Modals.AgeTypesPojo;
import com.zalvitia.hp.origami.Modals.BGPojo;
import com.zalvitia.hp.origami.Modals.GenderPojo;
import com.zalvitia.hp.origami.Modals.PatientFollowUpPojo;
import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.TagsPojo;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.Presentation.MultiSelectSpinner;
import com.zalvitia.hp.origami.activities.followup.PatientFollowUpActivity;
import com.zalvitia.hp.origami.activities.history.PatientDetailActivity;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncTaskListenerObject and passes itself as the listener to each Generic_Async_Get
 * and Generic_Async_Post, so every network result comes back to onTaskCompleted on this activity.
 */
public class ViewHistory extends AppCompatActivity implements AsyncTaskListenerObject {
    EditText mobileNumber, name_patient;
    RadioButton radioMobile, radioTags, radioName;
    Button searchBtn;
    ProgressBar progressBar;
    ListView listView;
    PatientsListAdapter adapterPatients;
    /**
     * Replaced only when a patient search returns a non-empty array. The row click indexes into it
     * by position, so it must be the list the current adapter was built from.
     */
    List<PatientsGeneric> patientsGenericList;
    /**
     * One dialog helper is shared by every validation, network and error message on this screen.
     */
    CustomDialog customDialog = new CustomDialog();

    Context context;
    String module_id;
    String module_name = null;
    /**
     * Stays null until a GET_TAGS response is parsed; it is refilled each time the tags mode is
     * chosen.
     */
    List<TagsPojo> TagsPojoList = null;
    MultiSelectSpinner<TagsPojo> tagsSelection;

    /**
     * Comma-joined names of the tags currently chosen in the spinner. Choosing tags A and B gives
     * "A, B, ". An empty builder means no tag is chosen, and the search button checks for that.
     */
    StringBuilder selectedNames = new StringBuilder();
    /**
     * Set when a result row is tapped. The action dialog reads its id, and both popups pass it on
     * as "patient_object"; it is null until the first tap.
     */
    PatientsGeneric selectedPatient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Every view bound below comes from this layout, so this call must come before the
        // findViewById calls.
        setContentView(R.layout.activity_search_records);

        Intent intent = getIntent();
        // The module id and name come from the launching intent.
        module_id = intent.getStringExtra("module_id");
        module_name = intent.getStringExtra("module_name");
        Log.e("Module Name", module_name);
        Log.e("Module_Id", module_id);

        mobileNumber = findViewById(R.id.mobileNumber);
        searchBtn = findViewById(R.id.searchBtn);
        listView = findViewById(R.id.listView);
        name_patient = findViewById(R.id.name_patient);


        tagsSelection = findViewById(R.id.tagSelector);
        tagsSelection.setDefaultText("Select Options");
        radioMobile = findViewById(R.id.radioMobile);
        radioTags = findViewById(R.id.radioTags);
        radioName = findViewById(R.id.radioName);

        RadioGroup searchModeGroup = findViewById(R.id.searchModeGroup);

        LinearLayout mobileContainer = findViewById(R.id.mobileContainer);
        LinearLayout tagsContainer = findViewById(R.id.tagsContainer);
        LinearLayout namecontainer = findViewById(R.id.namecontainer);

        // Switching mode shows only the matching input container and clears the results list, so
        // rows from one mode never stay on screen under another mode's inputs.
        searchModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioMobile) {
                mobileContainer.setVisibility(View.VISIBLE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                listView.setAdapter(null);
            } else if (checkedId == R.id.radioTags)
            {
                mobileContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.VISIBLE);
                // The mobile field is cleared when leaving for tags mode, so going back to mobile
                // mode starts empty.
                mobileNumber.setText("");
                listView.setAdapter(null);
                try {
                    // Tags are fetched again each time tags mode is chosen. When offline no
                    // request is made and only the message is shown.
                    if (AppStatus.getInstance(this).isOnline()) {
                            UploadObject uploadObj = new UploadObject();
                            uploadObj.setUrl("https://www.health-portal.example/app/api/version_two");
                            uploadObj.setMethordName("/tags");
                            uploadObj.setTasktype(TaskType.GET_TAGS);
                            // A GET with no body; its result arrives in the GET_TAGS branch of
                            // onTaskCompleted, which loads the spinner.
                            new Generic_Async_Get(this, this, TaskType.GET_TAGS).execute(uploadObj);
                    }
                    else
                    {
                        customDialog.showDialog(this,"Internet not Available. Please Connect to Internet and try again.");
                    }
                }
                catch (Exception e)
                {
                    // Any exception in this branch, including one from the online check, ends in
                    // this generic message.
                    customDialog.showDialog(this,"Something Bad happened . Please reinstall the application and try again.");
                }
            }
            else
            {
                mobileContainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.VISIBLE);
                name_patient.setText("");
                listView.setAdapter(null);
            }
        });


        // The builder is recreated on each selection change, so deselected tags drop out; an empty
        // selection leaves it empty.
        tagsSelection.setListener(selected -> {
            selectedNames = new StringBuilder();
            for (TagsPojo tag : selected) {
                selectedNames.append(tag.getTagName()).append(", ");
            }
        });

        // The mode is read from the radio buttons at click time, tested in the order mobile, tags,
        // then name.
        searchBtn.setOnClickListener(v -> {

            if (radioMobile.isChecked()) {
                String mobile = mobileNumber.getText().toString().trim();
                // The trimmed text must be exactly 10 characters; "98765" is rejected, and an
                // empty field also fails the length test.
                if (mobile.isEmpty() || mobile.length() != 10) {
                    customDialog.showDialog(this, "Please enter a valid 10-digit mobile number");
                    return;
                }
                ViewHistoryServiceCall(mobile);
            }
            else if (radioTags.isChecked())
            {
                // Relies on the spinner listener having rebuilt selectedNames; no tag chosen means
                // an empty string.
                if (selectedNames.toString().isEmpty()) {
                    customDialog.showDialog(this, "Please select at least one Tag");
                    return;
                }
                // The whole joined string is sent, trailing separator included, such as "A, B, ".
                ViewHistoryServiceTags(selectedNames.toString());
            }
            else
            {
                // The name is not trimmed here, so the check rejects only a completely empty
                // field.
                if (name_patient.getText().toString().isEmpty())
                {
                    customDialog.showDialog(this, "Please Enter Patient Name");
                    return;
                }
                ViewHistoryServiceName(name_patient.getText().toString());
            }
        });


        listView.setOnItemClickListener((parent, view, position, id) -> {

                // Position maps straight into patientsGenericList because the adapter shown was
                // built from that same list.
                selectedPatient = patientsGenericList.get(position);
                System.out.println(selectedPatient.toString());

                // The row slides first; the dialog is posted 200 ms later on the same view, so the
                // animation is visible before the dialog covers it.
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_right);
                view.startAnimation(anim);

                view.postDelayed(() -> {

                    // A title-less, full-screen dialog that offers the two record lookups for the
                    // tapped patient; back or an outside touch dismisses it.
                    Dialog dialog_two = new Dialog(this);
                    dialog_two.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_two.setContentView(R.layout.dialog_patient_action);
                    dialog_two.setCancelable(true);

                    // getWindow can return null, so size, background and gravity are applied only
                    // when a window exists.
                    Window window = dialog_two.getWindow();
                    if (window != null) {
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT);
                        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
                        window.setGravity(Gravity.CENTER);
                    }

                    LinearLayout layoutMedicalHistory = dialog_two.findViewById(R.id.layoutMedicalHistory);
                    LinearLayout layoutFollowUp = dialog_two.findViewById(R.id.layoutFollowUp);
                    Button close = dialog_two.findViewById(R.id.close);



                    close.setOnClickListener(v1 -> dialog_two.dismiss());

                    // Starts the consultation records lookup for the tapped patient. This dialog
                    // is not dismissed, so it stays beneath the popup that the response opens.
                    layoutMedicalHistory.setOnClickListener(v1 -> {
                        searchAllPatientRecords(String.valueOf(selectedPatient.getPatientId()));
                    });

                    // Starts the follow-up lookup; its response opens the follow-up popup over
                    // this dialog.
                    layoutFollowUp.setOnClickListener(v1 -> {
                        searchAllPatientRecordsFollowUps(String.valueOf(selectedPatient.getPatientId()));
                    });

                    dialog_two.show();

                }, 200);
            });

    }


    /**
     * Posts the encrypted body {"patientId": id} to /getPatientFollowUpAll. The response is
     * handled in the GET_PATIENT_RECORDS_FOLLOW_UP_ALL branch of onTaskCompleted.
     */
    private void searchAllPatientRecordsFollowUps(String id) {

        try {

            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject uploadObj = new UploadObject();
                uploadObj.setUrl("https://www.health-portal.example/app/api/version_two");
                uploadObj.setMethordName("/getPatientFollowUpAll");
                uploadObj.setTasktype(TaskType.GET_PATIENT_RECORDS_FOLLOW_UP_ALL);

                JSONObject jsonObject = new JSONObject();
                try {
                    // If building or encrypting the body throws, the error is logged and the
                    // request below still starts.
                    jsonObject.put("patientId", id);
                    uploadObj.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.GET_PATIENT_RECORDS_FOLLOW_UP_ALL).execute(uploadObj);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }

    }

    /**
     * Mobile search. It and the tags and name searches share one endpoint and one task type and
     * differ only in the JSON fields they fill, so all three land in the SEARCH_PATIENTS_GENERIC
     * branch.
     */
    private void ViewHistoryServiceCall(String mobileNo) {

        try {

            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject uploadObj = new UploadObject();
                uploadObj.setUrl("https://www.health-portal.example/app/api/version_two");
                uploadObj.setMethordName("/getRegisteredGenericPatients");
                uploadObj.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();
                try {
                    // The body for number 9876543210 is {"mobileNumber":"9876543210","tags":""}
                    // before encryption.
                    jsonObject.put("mobileNumber", mobileNo);
                    jsonObject.put("tags", "");

                    System.out.println(jsonObject.toString());

                    uploadObj.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(uploadObj);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }



    /**
     * Tags search: mobileNumber is sent empty and tags carries the joined names, for example
     * {"mobileNumber":"","tags":"A, B, "}.
     */
    private void ViewHistoryServiceTags(String selectedNames) {

        try {

            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject uploadObj = new UploadObject();
                uploadObj.setUrl("https://www.health-portal.example/app/api/version_two");
                uploadObj.setMethordName("/getRegisteredGenericPatients");
                uploadObj.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileNumber", "");
                    jsonObject.put("tags", selectedNames);

                    System.out.println(jsonObject.toString());

                    uploadObj.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(uploadObj);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }


    /**
     * Name search. It is the only search that adds a patientName key; mobileNumber and tags are
     * both sent empty.
     */
    private void ViewHistoryServiceName(String name) {

        try {

            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject uploadObj = new UploadObject();
                uploadObj.setUrl("https://www.health-portal.example/app/api/version_two");
                uploadObj.setMethordName("/getRegisteredGenericPatients");
                uploadObj.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileNumber", "");
                    jsonObject.put("tags", "");
                    jsonObject.put("patientName", name);

                    System.out.println(jsonObject.toString());

                    uploadObj.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(uploadObj);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }


    /**
     * Posts the encrypted body {"patientId": id} to /getPatientRecordsAll. The response opens the
     * consultation popup through the GET_PATIENT_RECORDS_ALL branch.
     */
    private void searchAllPatientRecords(String id) {
        try {

            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject uploadObj = new UploadObject();
                uploadObj.setUrl("https://www.health-portal.example/app/api/version_two");
                uploadObj.setMethordName("/getPatientRecordsAll");
                uploadObj.setTasktype(TaskType.GET_PATIENT_RECORDS_ALL);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("patientId", id);
                    uploadObj.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.GET_PATIENT_RECORDS_ALL).execute(uploadObj);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /**
     * Each branch checks two levels: the transport response code must equal "200", then the parsed
     * SuccessResponse status must equal "200". Only then is its data parsed as a JSON array. Parse
     * errors are not caught here and leave through the declared throws clause.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception{

        if (TaskType.SEARCH_PATIENTS_GENERIC == taskType) {
            // Integer.toString(HTTP_OK) is "200", so the response code, held as a string, is
            // compared as text.
            if (result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase("200")) {

                    // The data field must hold JSON array text; anything else makes the JSONArray
                    // constructor throw out of this method.
                    JSONArray patientsArray = new JSONArray(successResponse.getData());

                    if (patientsArray.length() > 0) {
                        // A fresh list is built on each successful search; the previous one stays
                        // with the old adapter until the new adapter is set below.
                        patientsGenericList = new ArrayList<>();

                        for (int i = 0; i < patientsArray.length(); i++) {
                            JSONObject patientJson = patientsArray.getJSONObject(i);

                            PatientsGeneric patient = new PatientsGeneric();
                            // The opt getters return defaults for missing keys (0 for numbers, ""
                            // for strings, false for booleans), so a row with absent fields still
                            // parses.
                            patient.setPatientId(patientJson.optLong("patientId"));
                            patient.setPatientName(patientJson.optString("patientName"));
                            patient.setPatientAge(patientJson.optString("patientAge"));
                            patient.setCareOf(patientJson.optString("careOf"));
                            patient.setPatientMobile(patientJson.optLong("patientMobile"));
                            patient.setEmergencyMobile(patientJson.optLong("emergencyMobile"));
                            patient.setAddress(patientJson.optString("address"));
                            patient.setEmail(patientJson.optString("email"));
                            patient.setHospitalRegNo(patientJson.optString("hospitalRegNo"));
                            patient.setActive(patientJson.optBoolean("active"));
                            patient.setCreatedDate(patientJson.optLong("createdDate"));
                            patient.setDeleted(patientJson.optBoolean("deleted"));

                            // Gender
                            JSONObject genderJson = patientJson.optJSONObject("gender");
                            // The nested gender, age type and blood group are set only when the
                            // key holds a JSON object; otherwise that part of the patient is left
                            // unset.
                            if (genderJson != null) {
                                GenderPojo gender = new GenderPojo();
                                gender.setGenderId(genderJson.optInt("genderId"));
                                gender.setGenderName(genderJson.optString("genderName"));
                                patient.setGender(gender);
                            }

                            // Age Id
                            JSONObject ageJson = patientJson.optJSONObject("ageId");
                            if (ageJson != null) {
                                AgeTypesPojo ageType = new AgeTypesPojo();
                                ageType.setAgeId(ageJson.optInt("ageId"));
                                ageType.setAgeName(ageJson.optString("ageName"));
                                patient.setAgeId(ageType);
                            }

                            // Blood Group
                            JSONObject bgJson = patientJson.optJSONObject("bgId");
                            if (bgJson != null) {
                                BGPojo bg = new BGPojo();
                                bg.setBgId(bgJson.optInt("bgId"));
                                bg.setBgName(bgJson.optString("bgName"));
                                patient.setBgId(bg);
                            }

                            patientsGenericList.add(patient);
                        }

                        // The adapter is bound only after every row is parsed, so a parse error
                        // partway through leaves the earlier results on screen.
                        adapterPatients = new PatientsListAdapter(ViewHistory.this, patientsGenericList);
                        listView.setAdapter(adapterPatients);

                        try {
                            // The keyboard is hidden using the focused view's window token; when
                            // nothing has focus this step is skipped. If hiding fails, the list
                            // just shown is cleared.
                            View view = this.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            Log.e("Keyboard", "Failed to hide keyboard: " + e.getMessage());
                            listView.setAdapter(null);
                        }

                    } else {
                        // An empty array shows this message and clears any previous results.
                        customDialog.showDialog(this,"No records found for the given details.");
                        listView.setAdapter(null);
                    }
                } else {
                    // The server's own message is shown when the status is not "200".
                    customDialog.showDialog(this, successResponse.getMessage());
                    listView.setAdapter(null);
                }
            } else {
                // Shows the raw code, for example "Error: 500", and clears the list.
                customDialog.showDialog(this, "Error: " + result.getResponseCode());
                listView.setAdapter(null);
            }
        }
        else if (TaskType.GET_PATIENT_RECORDS_ALL == taskType)
        {

            // Consultation records are mapped into PatientFollowUpPojo, so this popup and the
            // follow-up popup can share FollowUpAdapter.
            if (result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase("200")) {

                    JSONArray patientsArray = new JSONArray(successResponse.getData());

                    // Created before the emptiness check but used only when the array has rows.
                    List<PatientFollowUpPojo> patientFollowUpPojos = new ArrayList<>();

                    if (patientsArray.length() > 0) {


                        for (int i = 0; i < patientsArray.length(); i++) {


                            JSONObject patientJson = patientsArray.getJSONObject(i);

                            PatientFollowUpPojo patientFollowUpPojo = new PatientFollowUpPojo();

                            patientFollowUpPojo.setDoctorConsultationId(patientJson.optInt("doctorConsultationId"));
                            // patientId is read with optInt here, while the search branch reads it
                            // with optLong.
                            patientFollowUpPojo.setPatientId(patientJson.optInt("patientId"));
                            patientFollowUpPojo.setPatientName(patientJson.optString("patientName"));
                            patientFollowUpPojo.setFollowUpDate(patientJson.optString("followUpDate"));
                            patientFollowUpPojo.setCreatedDate(patientJson.optString("createdDate"));

                            patientFollowUpPojos.add(patientFollowUpPojo);
                        }

                        System.out.println(patientFollowUpPojos.toString());

                        // Opens a popup whose rows lead to PatientDetailActivity, using
                        // doctorConsultationId as the record id.
                        showFollowUpPopupConsultation(patientFollowUpPojos);

                    }
                    else
                    {
                       // All three failure paths in this branch show the same "No Data Found", so
                       // an HTTP error and an empty result look alike to the user.
                       Log.e("PatientsResponse","No Data Found" );
                        customDialog.showDialog(this,"No Data Found");
                    }
                }
                else
                {
                    Log.e("PatientsResponse","No Data Found" );
                    customDialog.showDialog(this,"No Data Found");
                }
            } else
            {
                Log.e("PatientsResponse","No Data Found" );
                customDialog.showDialog(this,"No Data Found");
            }

        }
        else if (TaskType.GET_PATIENT_RECORDS_FOLLOW_UP_ALL == taskType)
        {
            // Same shape as the consultation branch, but the keys differ: patientFollowUpId is
            // stored in the doctorConsultationId field, dateOfFollowUp in followUpDate and
            // createdAt in createdDate.
            if (result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase("200")) {

                    JSONArray patientsArray = new JSONArray(successResponse.getData());

                    List<PatientFollowUpPojo> patientFollowUpPojos = new ArrayList<>();

                    if (patientsArray.length() > 0) {


                        for (int i = 0; i < patientsArray.length(); i++) {


                            JSONObject patientJson = patientsArray.getJSONObject(i);

                            PatientFollowUpPojo patientFollowUpPojo = new PatientFollowUpPojo();

                            // Keeping the follow-up id in this field lets
                            // showFollowUpPopupFollowUp read it back with getDoctorConsultationId
                            // as its "id" extra.
                            patientFollowUpPojo.setDoctorConsultationId(patientJson.optInt("patientFollowUpId"));
                            patientFollowUpPojo.setPatientId(patientJson.optInt("patientId"));
                            patientFollowUpPojo.setPatientName(patientJson.optString("patientName"));
                            patientFollowUpPojo.setFollowUpDate(patientJson.optString("dateOfFollowUp"));
                            patientFollowUpPojo.setCreatedDate(patientJson.optString("createdAt"));

                            patientFollowUpPojos.add(patientFollowUpPojo);
                        }

                        System.out.println(patientFollowUpPojos.toString());

                        showFollowUpPopupFollowUp(patientFollowUpPojos);

                    }
                    else
                    {
                        Log.e("PatientsResponse","No Data Found" );
                        customDialog.showDialog(this,"No Data Found");
                    }
                }
                else
                {
                    Log.e("PatientsResponse","No Data Found" );
                    customDialog.showDialog(this,"No Data Found");
                }
            } else
            {
                Log.e("PatientsResponse","No Data Found" );
                // As in the consultation branch, transport errors, status errors and empty data
                // all show this one message.
                customDialog.showDialog(this,"No Data Found");
            }
        }

        else if (TaskType.GET_TAGS == taskType) {
                        // String.valueOf(HTTP_OK) gives "200", the same value the other branches
                        // compare against.
                        if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                            SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());
                            if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {

                                // When parseTags yields null or an empty list, setItems is not
                                // called, so the spinner keeps whatever tags it held before.
                                TagsPojoList = JsonParse.parseTags(successResponse.getData());
                                if (TagsPojoList != null && TagsPojoList.size() > 0) {
                                    tagsSelection.setItems(TagsPojoList);
                                } else {
                                    customDialog.showDialog(this, "No Tags Found!");
                                }
                            } else {
                               customDialog.showDialog(this, "No Data Found");
                            }
                        } else {
                            customDialog.showDialog(this, "Error: " + result.getResponseCode());
                        }
                    }
    }


    /**
     * Shows the consultation records in a full-screen, transparent dialog. A tapped row opens
     * PatientDetailActivity for selectedPatient, and the popup stays open underneath, so going
     * back returns to it.
     */
    private void showFollowUpPopupConsultation(List<PatientFollowUpPojo> patientFollowUpPojos) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_followup_list);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }

        // This local list is the dialog's own list and hides the activity's results field inside
        // this method.
        ListView listView = dialog.findViewById(R.id.list);
        Button btnClose = dialog.findViewById(R.id.close);

        FollowUpAdapter adapter = new FollowUpAdapter(ViewHistory.this, patientFollowUpPojos);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            PatientFollowUpPojo selected = patientFollowUpPojos.get(position);
            System.out.println(selected.toString());

            Intent intent_history = new Intent(this, PatientDetailActivity.class);
            // selectedPatient is the row tapped before the lookup started. putExtra with an object
            // compiles only because PatientsGeneric is Serializable or Parcelable.
            intent_history.putExtra("patient_object", selectedPatient);
            intent_history.putExtra("screen_tag","ViewHistory");
            // The consultation id is sent as a string; an id of 17 becomes "17".
            intent_history.putExtra("id",Integer.toString(selected.getDoctorConsultationId()));
            startActivity(intent_history);

        });

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();

    }



    /**
     * Shows the follow-up records in the same layout as the consultation popup. A tapped row opens
     * PatientFollowUpActivity with screen tag "ViewFollowUp" instead.
     */
    private void showFollowUpPopupFollowUp(List<PatientFollowUpPojo> patientFollowUpPojos) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_followup_list);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }

        ListView listView = dialog.findViewById(R.id.list);
        Button btnClose = dialog.findViewById(R.id.close);

        FollowUpAdapter adapter = new FollowUpAdapter(ViewHistory.this, patientFollowUpPojos);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            PatientFollowUpPojo selected = patientFollowUpPojos.get(position);
            System.out.println(selected.toString());

            Intent intent_history = new Intent(this, PatientFollowUpActivity.class);
            intent_history.putExtra("patient_object", selectedPatient);
            intent_history.putExtra("screen_tag","ViewFollowUp");
            // Here the value is the patientFollowUpId stored in that field by the follow-up
            // branch; a follow-up id of 42 is sent as "42".
            intent_history.putExtra("id",Integer.toString(selected.getDoctorConsultationId()));
            startActivity(intent_history);
        });

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();

    }

}
