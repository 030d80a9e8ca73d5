/*
 * Lets a pharmacy user find registered patients by mobile number, by tags or by name, then open a
 * chosen patient's sale screen. A radio group picks the mode and shows one input area. The tags
 * mode first fetches the tag list. The search button checks the input and builds an encrypted JSON
 * body. Both request builders post to the same endpoint with the same task type. Replies reach
 * onTaskCompleted through the listener interface, dispatched by TaskType. A search reply rebuilds
 * patientsGenericList, which backs both the adapter and the row-click handler.
 */
package com.zalvitia.hp.origami.activities.pharmacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.zalvitia.hp.origami.R;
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
 * Implements AsyncTaskListenerObject so that Generic_Async_Get and Generic_Async_Post, which get
 * this activity as their listener, hand their results back to onTaskCompleted along with the
 * TaskType they were started with.
 */
public class SearchRecordPharmacy extends AppCompatActivity implements AsyncTaskListenerObject {
    CustomDialog CD = new CustomDialog();

    Context context;
    EditText mobileNumber,name_patient;
    RadioButton radioMobile,radioName;
    Button searchBtn;
    ProgressBar progressBar;
    String module_name = null;
    String module_id;
    List<TagsPojo> TagsPojoList = null;
    /**
     * Holds the rows of the latest non-empty search result. It is replaced only when a search
     * returns at least one row. The row-click listener indexes into it, so it must stay the same
     * list the adapter was built from.
     */
    List<PatientsGeneric> patientsGenericList;
    MultiSelectSpinner<TagsPojo> tagsSelection;
    PatientsListAdapter adapterPatients;
    ListView listView;
    /**
     * Holds the selected tag names as one string, each followed by ", ". For example, tags A and B
     * give "A, B, ". An empty builder means no tag is selected. The whole string is sent as the
     * tags parameter.
     */
    StringBuilder selectedNames = new StringBuilder();
    PatientsGeneric selectedPatient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_records_opd);

        // Get Module Name and Module ID
        Intent intent = getIntent();
        // Both extras are read from the launching intent and are only logged in the code shown.
        module_id = intent.getStringExtra("module_id");
        module_name = intent.getStringExtra("module_name");
        Log.e("Module Name", module_name);
        Log.e("Module_Id", module_id);

        // View - IDs
        mobileNumber = findViewById(R.id.mobileNumber);
        searchBtn = findViewById(R.id.searchBtn);
        listView = findViewById(R.id.listView);
        name_patient = findViewById(R.id.name_patient);
        tagsSelection = findViewById(R.id.tagSelector);
        // Sets the text the tag selector shows while nothing is picked.
        tagsSelection.setDefaultText("Select Options");
        radioMobile = findViewById(R.id.radioMobile);
        radioName = findViewById(R.id.radioName);
        RadioGroup searchModeGroup = findViewById(R.id.searchModeGroup);

        LinearLayout mobileContainer = findViewById(R.id.mobileContainer);
        LinearLayout tagsContainer = findViewById(R.id.tagsContainer);
        LinearLayout namecontainer = findViewById(R.id.namecontainer);


        // RadioGroup change listener
        searchModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioMobile) {
                // show mobile
                mobileContainer.setVisibility(View.VISIBLE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                listView.setAdapter(null);
            } else if (checkedId == R.id.radioTags) {
                // show tags
                mobileContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.VISIBLE);
                // Clears the mobile field when leaving mobile mode, so switching back starts
                // empty.
                mobileNumber.setText("");
                listView.setAdapter(null);
                /* ----------------- Tags List ----------------- */
                try {
                    if (AppStatus.getInstance(this).isOnline()) {
                        UploadObject object = new UploadObject();
                        object.setUrl("https://pharmacy-api.example/api/version_two");
                        object.setMethordName("/tags");
                        object.setTasktype(TaskType.GET_TAGS);
                        new Generic_Async_Get(this, this, TaskType.GET_TAGS).execute(object);
                    } else {
                        CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
                    }
                } catch (Exception e) {
                    CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
                }

            } else {
                mobileContainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.VISIBLE);
                name_patient.setText("");
                listView.setAdapter(null);
            }
        });
        // Rebuilds selectedNames from scratch on every selection change, so it holds the current
        // picks rather than adding to earlier ones.
        tagsSelection.setListener((items) -> {
            selectedNames = new StringBuilder();
            for (TagsPojo t : items) {
                selectedNames.append(t.getTagName()).append(", ");
            }
        });

        // Search Services
        searchBtn.setOnClickListener(v -> {
            // The mode is read from the radio states. Mobile is checked first. "Not name" then
            // means tags, and everything else is treated as a name search.
            if (radioMobile.isChecked()) {
                String num = mobileNumber.getText().toString().trim();
                // The trimmed input must be exactly 10 characters, and the empty check is already
                // covered by the length test. For example, "98765 43210" trims to 11 characters
                // and is rejected.
                if (num.isEmpty() || num.length() != 10) {
                    CD.showDialog(this, "Please enter a valid 10-digit mobile number");
                    return;
                } else {
                    searchRecordServiceCall(num);
                }
            } else if (!radioName.isChecked()) {
                // Empty only when no tag is picked, because the selector listener appends at least
                // ", " for each selected tag.
                if (selectedNames.toString().isEmpty()) {
                    CD.showDialog(this, "Please select at least one Tag");
                    return;
                }
                searchRecordServiceName("", selectedNames.toString());
            } else {
                // The name is checked and sent as typed, without trimming.
                if (name_patient.getText().toString().isEmpty()) {
                    CD.showDialog(this, "Please Enter Patient Name");
                    return;
                } else {
                    String name = name_patient.getText().toString();
                    searchRecordServiceName(name, "");
                }


            }
        });

        // The position indexes patientsGenericList because the adapter was built over that same
        // list. Passing PatientsGeneric through putExtra requires it to be Serializable or
        // Parcelable.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PatientsGeneric selectedPatient = patientsGenericList.get(position);
            Intent intent_history = new Intent(this, PatientDetailPharmacySale.class);
            intent_history.putExtra("patient_object", selectedPatient);
            startActivity(intent_history);
        });



    }
    /* ----------------- Search Service Call mobile number----------------- */
    private void searchRecordServiceCall(String mobileNo) {
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://pharmacy-api.example/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileNumber", mobileNo);
                    jsonObject.put("tags", "");
                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception ex) {
                    Log.e("Exception: ", ex.getLocalizedMessage().toString());
                    ex.printStackTrace();
                }
                // The reply goes to the SEARCH_PATIENTS_GENERIC branch of onTaskCompleted, the
                // same branch used by the name and tag searches.
                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(object);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }
    /* ----------------- Search Service Call patient name or tags----------------- */

    private void searchRecordServiceName(String name, String tags) {
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://pharmacy-api.example/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);
                JSONObject jsonObject = new JSONObject();
                try {
                    // The name and tags searches send an empty mobileNumber alongside patientName
                    // and tags.
                    jsonObject.put("mobileNumber", "");
                    jsonObject.put("tags", tags);
                    jsonObject.put("patientName", name);
                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception ex) {
                    Log.e("Exception: ", ex.getLocalizedMessage().toString());
                    ex.printStackTrace();
                }
                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(object);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /* -----------------Service Call Response ---------------------- */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType type) throws Exception {
        // Tag replies are parsed from the success wrapper's data without looking at the HTTP
        // response code.
        if (TaskType.GET_TAGS == type) {
            // The tags mode's selector gets the clinic's tags.
            List<TagsPojo> tags = JsonParse.parseTags(JsonParse.getSuccessResponse(result.getResponse()).getData());
            // An empty tag list only shows a dialog and leaves the selector's existing items in
            // place.
            if (tags.isEmpty()) CD.showDialog(this, "No Tags Found!"); else tagsSelection.setItems(tags);
            return;
        }
        if (TaskType.SEARCH_PATIENTS_GENERIC == type) {
            // Two checks must both pass: the HTTP code as a string must equal "200", and the
            // body's own status must equal "200". A non-200 HTTP code falls through silently,
            // leaving the current list unchanged.
            if (result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                SuccessResponse success = JsonParse.getSuccessResponse(result.getResponse());
                if (success.getStatus().equalsIgnoreCase("200")) {
                    // The data field carries the patient array as a JSON string, which is parsed
                    // here.
                    JSONArray jsonArray = new JSONArray(success.getData());
                    if (jsonArray.length() > 0) {
                        // A fresh list replaces the previous one, so rows from an earlier search
                        // are not merged in.
                        patientsGenericList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject patientObj = jsonArray.getJSONObject(i);

                            PatientsGeneric patient = new PatientsGeneric();

                            // The opt* getters return defaults instead of throwing when a key is
                            // missing: 0 for numbers, "" for strings and false for booleans. A
                            // sparse patient object therefore still produces a row.
                            patient.setPatientId(patientObj.optLong("patientId"));
                            patient.setPatientName(patientObj.optString("patientName"));
                            patient.setPatientAge(patientObj.optString("patientAge"));
                            patient.setCareOf(patientObj.optString("careOf"));
                            patient.setPatientMobile(patientObj.optLong("patientMobile"));
                            patient.setEmergencyMobile(patientObj.optLong("emergencyMobile"));
                            patient.setAddress(patientObj.optString("address"));
                            patient.setEmail(patientObj.optString("email"));
                            patient.setHospitalRegNo(patientObj.optString("hospitalRegNo"));
                            patient.setActive(patientObj.optBoolean("active"));
                            patient.setCreatedDate(patientObj.optLong("createdDate"));
                            patient.setDeleted(patientObj.optBoolean("deleted"));

                            // Nested objects
                            JSONObject genderObj = patientObj.optJSONObject("gender");
                            if (genderObj != null) {
                                GenderPojo gender = new GenderPojo();
                                gender.setGenderId(genderObj.optInt("genderId"));
                                gender.setGenderName(genderObj.optString("genderName"));
                                patient.setGender(gender);
                            }

                            // The ageId and bgId keys hold objects, not plain ids. The id and name
                            // are read from inside them.
                            JSONObject ageObj = patientObj.optJSONObject("ageId");
                            if (ageObj != null) {
                                AgeTypesPojo age = new AgeTypesPojo();
                                age.setAgeId(ageObj.optInt("ageId"));
                                age.setAgeName(ageObj.optString("ageName"));
                                patient.setAgeId(age);
                            }

                            JSONObject bgObj = patientObj.optJSONObject("bgId");
                            if (bgObj != null) {
                                BGPojo bloodGroup = new BGPojo();
                                bloodGroup.setBgId(bgObj.optInt("bgId"));
                                bloodGroup.setBgName(bgObj.optString("bgName"));
                                patient.setBgId(bloodGroup);
                            }

                            patientsGenericList.add(patient);
                        }

                        // The adapter wraps the same list the click listener reads, which keeps
                        // row positions and list indexes in step.
                        adapterPatients = new PatientsListAdapter(this, patientsGenericList);
                        listView.setAdapter(adapterPatients);

                        // Hide keyboard safely
                        try {
                            View currentFocus = getCurrentFocus();
                            if (currentFocus != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            Log.e("Keyboard", "Failed to hide keyboard: " + e.getMessage());
                            // If hiding the keyboard throws, the results just set are cleared as
                            // well.
                            listView.setAdapter(null);
                        }


                    } else {
                        CD.showDialog(this, "No records found for the given details.");
                        listView.setAdapter(null);
                    }

                } else {
                    // Shows the server's own message when the body status is not "200".
                    CD.showDialog(this, success.getMessage());
                    listView.setAdapter(null);
                }
            }

        }
    }


}
