/*
 * Lets the user look up registered patients by mobile number, by tags or by name, using a radio
 * group that shows only the matching input container. The search button checks the active input
 * and posts an encrypted JSON body to one endpoint, sending the unused criteria as empty strings.
 * Choosing the tags mode first fetches the tag list with a GET request. Both network tasks report
 * back through onTaskCompleted, which either fills the multi-select spinner or builds
 * patientsGenericList and its adapter. Tapping a result row animates it and then opens a
 * full-screen dialog that leads to the medical history or follow-up screen, each receiving the
 * chosen patient.
 */
package com.zalvitia.hp.origami;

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

import com.zalvitia.hp.origami.Adapter.PatientsListAdapter;
import com.zalvitia.hp.origami.Modals.AgeTypesPojo;
import com.zalvitia.hp.origami.Modals.BGPojo;
import com.zalvitia.hp.origami.Modals.GenderPojo;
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
 * Implements AsyncTaskListenerObject so the Generic_Async_Get and Generic_Async_Post tasks it
 * starts can hand their results back to this activity.
 */
public class SearchRecord extends AppCompatActivity implements AsyncTaskListenerObject {

    ListView listView;
    EditText mobileNumber, name_patient;
    ProgressBar progressBar;
    Context context;
    Button searchBtn;
    /**
     * One dialog helper is reused for every validation, connectivity and server message on this
     * screen.
     */
    CustomDialog customDialog = new CustomDialog();
    PatientsListAdapter adapterPatients;
    String module_id;
    String module_name = null;
    /**
     * Holds the tags from the GET_TAGS call; it stays null until the tags mode is chosen and the
     * reply arrives.
     */
    List<TagsPojo> TagsPojoList = null;
    /**
     * Rows currently backing the list; item clicks index into it by position, so it has to be
     * replaced together with the adapter.
     */
    List<PatientsGeneric> patientsGenericList;
    RadioButton radioMobile;
    RadioButton radioTags;
    RadioButton radioName;
    MultiSelectSpinner<TagsPojo> tagsSelection;
    /**
     * Comma-joined tag names from the spinner; an empty value means no tag is selected, and the
     * search button rejects that case.
     */
    StringBuilder selectedNames = new StringBuilder();
    PatientsGeneric selectedPatient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_records);

        Intent intent = getIntent();
        // Both extras are read from the launching intent and are only logged in this class; no
        // request uses them.
        module_id = intent.getStringExtra("module_id");
        module_name = intent.getStringExtra("module_name");

        Log.e("Module Name", module_name );
        Log.e("Module_Id", module_id );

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

        // Each mode switch changes which input container is visible and removes the list adapter,
        // so results from the previous search disappear.
        searchModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioMobile) {
                mobileContainer.setVisibility(View.VISIBLE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                listView.setAdapter(null);

            } else if(checkedId == R.id.radioTags){
                mobileContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.VISIBLE);
                mobileNumber.setText("");
                listView.setAdapter(null);
                // The tag list is fetched again every time the tags mode is selected; the reply
                // arrives in onTaskCompleted as GET_TAGS.
                try {
                    if (AppStatus.getInstance(SearchRecord.this).isOnline()) {

                        UploadObject object = new UploadObject();
                        object.setUrl("https://api.backend.example/app/api/version_two");
                        object.setMethordName("/tags");
                        object.setTasktype(TaskType.GET_TAGS);
                        new Generic_Async_Get(SearchRecord.this, SearchRecord.this, TaskType.GET_TAGS).execute(object);

                    } else {
                        customDialog.showDialog(SearchRecord.this, "Internet not Available. Please Connect to Internet and try again.");
                    }

                }catch (Exception e2){
                    customDialog.showDialog(SearchRecord.this, "Something Bad happened . Please reinstall the application and try again.");

                }

            }else {
                mobileContainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.VISIBLE);
                name_patient.setText("");
                listView.setAdapter(null);
            }
        });

        // Rebuilds the string from scratch on every selection change; for tags A and B it becomes
        // "A, B, " with a trailing separator, and an empty selection leaves it empty.
        tagsSelection.setListener(selectedItems -> {
            selectedNames = new StringBuilder();
            for (TagsPojo item : selectedItems) {
                selectedNames.append(item.getTagName()).append(", ");
            }
        });


        // Dispatches on whichever radio is checked; the name search is the fallback when neither
        // mobile nor tags is checked.
        searchBtn.setOnClickListener(view -> {
            if (radioMobile.isChecked()) {
                String mobile = mobileNumber.getText().toString().trim();
                // Only a trimmed length of exactly 10 passes; " 12345 67890 " trims to "12345
                // 67890", which is 11 characters long and is rejected.
                if (mobile.isEmpty() || mobile.length() != 10) {
                    customDialog.showDialog(this, "Please enter a valid 10-digit mobile number");
                    return;
                }
                searchRecordServiceCall(mobile);
            } else if(radioTags.isChecked()){
                if (selectedNames.toString().isEmpty()) {
                    customDialog.showDialog(this, "Please select at least one Tag");
                    return;
                }
                searchRecordServiceTags(selectedNames.toString());

            }else {
                if (name_patient.getText().toString().trim().isEmpty()) {
                    customDialog.showDialog(this, "Please Enter Patient Name");
                    return;
                }
                // The trim is used only for the emptiness check; the name is sent with any
                // surrounding spaces intact.
                searchRecordServiceName( name_patient.getText().toString());
            }
        });


        // The 200 ms delay below lets the slide-in animation play before the action dialog covers
        // the row.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_right);
            view.startAnimation(anim);

            // Position indexes patientsGenericList, which the adapter received in the same order,
            // so the tapped row and the patient match.
            view.postDelayed(() -> {
                // Retrieve the patient
                PatientsGeneric selectedPatient = patientsGenericList.get(position);

                // Create dialog
                Dialog dialog = new Dialog(SearchRecord.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_patient_action);
                dialog.setCancelable(true);

                Window window = dialog.getWindow();
                if (window != null) {
                    // A full-screen window with a translucent dark backdrop makes the dialog
                    // appear as an overlay on the results.
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000"))); // 50% transparent
                    window.setGravity(Gravity.CENTER);
                }

                LinearLayout layoutMedicalHistory = dialog.findViewById(R.id.layoutMedicalHistory);
                LinearLayout layoutFollowUp = dialog.findViewById(R.id.layoutFollowUp);
                Button close = dialog.findViewById(R.id.close);

                close.setOnClickListener(v -> dialog.dismiss());

                // Medical History action
                layoutMedicalHistory.setOnClickListener(v -> {
                    Intent intent_history = new Intent(SearchRecord.this, PatientDetailActivity.class);
                    // putExtra accepts the patient object only because PatientsGeneric is
                    // Serializable or Parcelable; the target activity reads it back under
                    // "patient_object".
                    intent_history.putExtra("patient_object", selectedPatient);
                    intent_history.putExtra("screen_tag", "AddHistory");
                    startActivity(intent_history);
                    dialog.dismiss();
                });

                // Follow-Up action
                layoutFollowUp.setOnClickListener(v -> {
                    Intent intent_followup = new Intent(SearchRecord.this, PatientFollowUpActivity.class);
                    intent_followup.putExtra("patient_object", selectedPatient);
                    intent_followup.putExtra("screen_tag", "AddFollowUp");
                    startActivity(intent_followup);
                    dialog.dismiss();
                });

                dialog.show();
            }, 200);
        });

    }

    // Service to get the Patients List on the basis of Mobile Number
    private void searchRecordServiceCall(String mobileNo) {
        // The body carries the number and an empty tags value, and the whole JSON string is
        // encrypted into one param.
        try {
            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject object = new UploadObject();
                object.setUrl("https://api.backend.example/app/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();
                try {
                    //add the value of the edit text in the json body of request
                    jsonObject.put("mobileNumber", mobileNo);
                    jsonObject.put("tags", "");

                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                // The result comes back asynchronously through onTaskCompleted with
                // SEARCH_PATIENTS_GENERIC.
                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(object);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    // Service to get the Patients List on the basis of Tags
    private void searchRecordServiceTags(String tags) {
        // Same request as the mobile search with the roles swapped: an empty mobileNumber and the
        // joined tag string, trailing separator included.
        try {
            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject object = new UploadObject();
                object.setUrl("https://api.backend.example/app/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileNumber", "");
                    jsonObject.put("tags", tags);

                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(object);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    // Service to get the Patients List on the basis of Name
    private void searchRecordServiceName(String name) {
        // The name search also sends patientName with mobileNumber and tags left empty; the other
        // two searches leave patientName out.
        try {
            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject object = new UploadObject();
                object.setUrl("https://api.backend.example/app/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();
                try {
                    //add the value of the edit text in the json body of request
                    jsonObject.put("mobileNumber", "");
                    jsonObject.put("tags", "");
                    jsonObject.put("patientName", name);

                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(object);
            } else {
                customDialog.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            customDialog.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }



    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        if (TaskType.SEARCH_PATIENTS_GENERIC == taskType) {
            // Success is checked at two levels: the HTTP code must be 200, and then the parsed
            // body's own status must also be "200"; each failure level shows its own message and
            // clears the list.
            if (result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());

                if (response.getStatus().equalsIgnoreCase("200")) {
                    // The data field is parsed as a JSON array string with one object per patient.
                    JSONArray array = new JSONArray(response.getData());
                    
                    if (array.length() > 0) {
                        // A new list is created for each search, so new results replace earlier
                        // ones instead of being added to them.
                        patientsGenericList = new ArrayList<>();
                        
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            PatientsGeneric patient = new PatientsGeneric();
                            // The opt getters do not throw on missing keys: absent numbers become
                            // 0, absent booleans false and absent strings empty.
                            patient.setPatientId(obj.optLong("patientId"));
                            patient.setPatientName(obj.optString("patientName"));
                            patient.setPatientAge(obj.optString("patientAge"));
                            patient.setCareOf(obj.optString("careOf"));
                            patient.setPatientMobile(obj.optLong("patientMobile"));
                            patient.setEmergencyMobile(obj.optLong("emergencyMobile"));
                            patient.setAddress(obj.optString("address"));
                            patient.setEmail(obj.optString("email"));
                            patient.setHospitalRegNo(obj.optString("hospitalRegNo"));
                            patient.setActive(obj.optBoolean("active"));
                            patient.setCreatedDate(obj.optLong("createdDate"));
                            patient.setDeleted(obj.optBoolean("deleted"));

                            // Gender
                            JSONObject genderObj = obj.optJSONObject("gender");
                            // Nested objects are optional; when one is missing, the patient's
                            // gender, age type or blood group is simply left unset.
                            if (genderObj != null) {
                               GenderPojo gender = new GenderPojo();
                                gender.setGenderId(genderObj.optInt("genderId"));
                                gender.setGenderName(genderObj.optString("genderName"));
                                patient.setGender(gender);
                            }

                            // Age
                            JSONObject ageObj = obj.optJSONObject("ageId");

                            if (ageObj != null) {
                                AgeTypesPojo ageType = new AgeTypesPojo();
                                ageType.setAgeId(ageObj.optInt("ageId"));
                                ageType.setAgeName(ageObj.optString("ageName"));
                                patient.setAgeId(ageType);
                            }

                            // Blood Group
                            JSONObject bgObj = obj.optJSONObject("bgId");
                            if (bgObj != null) {
                                BGPojo bg = new BGPojo();
                                bg.setBgId(bgObj.optInt("bgId"));
                                bg.setBgName(bgObj.optString("bgName"));
                                patient.setBgId(bg);
                            }

                            patientsGenericList.add(patient);
                        }

                        // The adapter is built only after the loop finishes, so its positions line
                        // up with patientsGenericList.
                        adapterPatients = new PatientsListAdapter(SearchRecord.this, patientsGenericList);

                        listView.setAdapter(adapterPatients);

                       // Hides the soft keyboard once results are shown; if that throws, the
                       // results just shown are removed again.
                       try {
                            View view = this.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }catch (Exception e1){
                           Log.e("Keyboard", "Failed to hide keyboard: " + e1.getMessage());
                           listView.setAdapter(null);
                        }

                    } else {
                        // An empty array is treated as no match rather than as an error.
                        customDialog.showDialog(SearchRecord.this, "No records found for the given details.");
                        listView.setAdapter(null);
                    }

                }else {

                    customDialog.showDialog(SearchRecord.this, response.getMessage());
                    listView.setAdapter(null);
                }

            } else {
                customDialog.showDialog(SearchRecord.this, "Error: " + result.getResponseCode());
                listView.setAdapter(null);
            }
        }
        else if (TaskType.GET_TAGS == taskType){

            if(result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))){
                SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());

                // The tags reply must also carry status "200" in its body, compared via HTTP_OK.
                if(response.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))){

                    // The parsed list is kept in TagsPojoList and handed to the spinner only when
                    // it is non-null and non-empty.
                    TagsPojoList = JsonParse.parseTags(response.getData());

                    if (TagsPojoList != null && TagsPojoList.size()>0){

                        tagsSelection.setItems(TagsPojoList);

                    }else {
                        customDialog.showDialog(SearchRecord.this, "No Tags Found!");
                    }

                }else {
                    customDialog.showDialog(SearchRecord.this, "No Data Found");
                }
            }else {
                customDialog.showDialog(SearchRecord.this, "Error: " + result.getResponseCode());
            }

        }
    }
}
