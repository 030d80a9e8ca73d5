/*
 * Android screen that finds registered patients by mobile number, by tags or by name, and opens
 * the detail screen for the patient tapped in the result list. A radio group decides which input
 * container is visible, and picking tags mode fetches the tag list from the server. The search
 * button checks the active mode's input, builds a JSON body, encrypts it and posts it in the
 * background. Both the tag fetch and the searches report back through onTaskCompleted, told apart
 * by TaskType. A successful search fills patientsGenericList and binds it to the ListView, and
 * item clicks index into that same list.
 */
package com.zalvitia.hp.origami.activities.lab_revivve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class SearchRecordLabRevive extends AppCompatActivity implements AsyncTaskListenerObject {

    EditText mobileNumber, name_patient;
    RadioButton radioMobile,radioName;
    MultiSelectSpinner<TagsPojo> tagsSelection;
    ListView listView;
    Button searchBtn;
    /**
     * Shared dialog helper used for every validation, network and server message on this screen.
     */
    CustomDialog CD = new CustomDialog();
    String module_id, module_name = null;
    List<TagsPojo> TagsPojoList = null;
    Context c;
    /**
     * Comma-joined names of the tags currently picked in the selector; tags mode sends this string
     * to the server as is.
     */
    StringBuilder selectedNames = new StringBuilder();
    /**
     * Holds the rows of the last non-empty search; the ListView adapter is built from this same
     * list, so a clicked position maps straight to an entry here.
     */
    List<PatientsGeneric> patientsGenericList;
    ProgressBar progressBar;
    PatientsGeneric selectedPatient = null;
    PatientsListAdapter adapterPatients;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_records_lab_revive);

        Intent intent = getIntent();
        // module_id and module_name come from the launching intent and are only logged here.
        module_id = intent.getStringExtra("module_id");
        module_name = intent.getStringExtra("module_name");
        Log.e("Module Name",module_name);
        Log.e("Module_Id",module_id);
        mobileNumber = findViewById(R.id.mobileNumber);
        searchBtn = findViewById(R.id.searchBtn);
        listView = findViewById(R.id.listView);
          name_patient = findViewById(R.id.name_patient);

        tagsSelection = findViewById(R.id.tagSelector);
        tagsSelection.setDefaultText("Select Options");
        radioMobile = findViewById(R.id.radioMobile);
        radioName = findViewById(R.id.radioName);
        RadioGroup searchModeGroup = findViewById(R.id.searchModeGroup);
        LinearLayout mobileContainer = findViewById(R.id.mobileContainer);
        LinearLayout tagsContainer = findViewById(R.id.tagsContainer);
          LinearLayout namecontainer = findViewById(R.id.namecontainer);
        // Handle RadioButton change
        searchModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioMobile) {
                // Show mobile container, hide the others
                mobileContainer.setVisibility(View.VISIBLE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                // Clearing the adapter on every mode switch keeps results from one mode from
                // showing under another mode's input.
                listView.setAdapter(null);
            } else if(checkedId == R.id.radioTags) {
                // Show tags container, hide the others
                mobileContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.VISIBLE);
                // Tags mode does not use the mobile field, so it is emptied; note that
                // selectedNames is not reset here, so earlier tag picks still count.
                mobileNumber.setText("");
                listView.setAdapter(null);
                try {
                    if (AppStatus.getInstance(this).isOnline()) {

                        UploadObject object = new UploadObject();

                        object.setUrl("https://api.service.example/app/api/version_two");
                        object.setMethordName("/tags");
                        object.setTasktype(TaskType.GET_TAGS);

                        // Tags are fetched again each time tags mode is chosen; the reply comes
                        // back through onTaskCompleted as GET_TAGS and fills the selector.
                        new Generic_Async_Get(this, this, TaskType.GET_TAGS).execute(object);
                    } else {
                        CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
                    }
                } catch (Exception e) {
                    CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
                }
            }
            else
            {
                   // name search mode ----------------
                      mobileContainer.setVisibility(View.GONE);
                      tagsContainer.setVisibility(View.GONE);
                      namecontainer.setVisibility(View.VISIBLE);
                      // The name field starts empty each time name mode is chosen, so the search
                      // button shows the empty-name dialog until text is typed.
                      name_patient.setText("");
                       listView.setAdapter(null);
            }
        });
        tagsSelection.setListener(new MultiSelectSpinner.MultiSelectListener<TagsPojo>() {
            @Override
            public void onItemsSelected(List<TagsPojo> selectedItems) {
                // The string is rebuilt from the full current selection on every change rather
                // than appended to; picking tags A and B gives "A, B, ", trailing separator
                // included.
                selectedNames = new StringBuilder(); // Clear previous selections
                for (TagsPojo item : selectedItems) {
                    selectedNames.append(item.getTagName()).append(", ");
                }
            }
        });

        // Handle button click to perform search based on input
        searchBtn.setOnClickListener(view -> {
            // Mobile, tags and name each run their own search.
            if (radioMobile.isChecked()) {
                String mobile = mobileNumber.getText().toString().trim();
                // Only the trimmed length is checked: "98765" has length 5 and shows the dialog,
                // while any 10 characters pass on to the search.
                if (mobile.isEmpty() || mobile.length() != 10) {
                    CD.showDialog(this,"Please enter a valid 10-digit mobile number");
                    return;
                }

                // Perform mobile number search
                searchRecordServiceCall(mobile);
            } else if (!radioName.isChecked()) {
                // Tags mode is the branch where neither mobile nor name is checked; an empty
                // string means no tag has been picked since the listener last ran.
                if (selectedNames.toString().isEmpty()) {
                    CD.showDialog(this, "Please select at least one Tag");
                    return;
                }
                searchRecordServiceName("", selectedNames.toString());
            } else {

                if(name_patient.getText().toString().isEmpty())
                {
                    CD.showDialog(this, "Please Enter Patient Name");
                    return;

                }
                else
                {
                    // The name goes to the server untrimmed, and the tags argument is empty so
                    // only the name narrows the search.
                    searchRecordServiceName(name_patient.getText().toString(), "");
                }
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The local selectedPatient shadows the field of the same name, so the field is never
            // set by a click.
            PatientsGeneric selectedPatient = patientsGenericList.get(position);
            Intent intent_history = new Intent(SearchRecordLabRevive.this, PatientDetailActivityLabRevive.class);
            // The whole patient object is passed as an extra under "patient_object", which the
            // detail screen reads back.
            intent_history.putExtra("patient_object", selectedPatient);



            startActivity(intent_history);
        });

    }

    /**
     * Mobile-number search: builds {mobileNumber, tags:""} and posts it encrypted to the same
     * endpoint the name and tag searches use. If building or encrypting the body throws, the inner
     * catch only logs, and the post still runs without a param. The reply is handled in
     * onTaskCompleted as SEARCH_PATIENTS_GENERIC.
     */
    private void searchRecordServiceCall(String mobileNo) {


        try {
            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject object = new UploadObject();

                object.setUrl("https://api.service.example/app/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put("mobileNumber", mobileNo);
                    jsonObject.put("tags", "");



                    // The JSON text is encrypted before it is attached, so the request carries the
                    // encrypted string in place of plain JSON.
                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(object);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /**
     * Name or tag search: exactly one of patient_Name and tags is non-empty, depending on which
     * branch of the search button called it. Unlike the mobile search it also sends a patientName
     * key. Offline state and failures are handled the same way as in searchRecordServiceCall.
     */
    private void searchRecordServiceName(String patient_Name, String tags) {


        try {
            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject object = new UploadObject();

                object.setUrl("https://api.service.example/app/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();

                try {

                    // Mobile is sent empty so that the server searches by patientName or by tags.
                    jsonObject.put("mobileNumber", "");
                    jsonObject.put("tags", tags);
                    jsonObject.put("patientName", patient_Name);



                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(object);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        if (TaskType.GET_TAGS == taskType) {
            // The tags mode's selector gets the clinic's tags.
            List<TagsPojo> tags = JsonParse.parseTags(JsonParse.getSuccessResponse(result.getResponse()).getData());
            // An empty tag list shows a dialog and leaves the selector's items as they were;
            // otherwise the selector gets the new list.
            if (tags.isEmpty()) CD.showDialog(this, "No Tags Found!"); else tagsSelection.setItems(tags);
            return;
        }
        if (TaskType.SEARCH_PATIENTS_GENERIC == taskType) {
            // The transport status arrives as a string, so it is compared with "200" built from
            // HTTP_OK; any other code falls through with no dialog and the list left as it was.
            if (result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());

                // Besides the HTTP code, the body's own status field must also be "200"; anything
                // else shows the server's message and clears the list.
                if (successResponse.getStatus().equalsIgnoreCase("200")) {
                    // The data field holds a JSON array in text form, one object per patient.
                    JSONArray array = new JSONArray(successResponse.getData());

                    if (array.length() > 0) {
                        // A fresh list is made for each non-empty result, so rows from an earlier
                        // search never mix with new ones.
                        patientsGenericList = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            // Create Patient object
                            PatientsGeneric patient = new PatientsGeneric();
                            // The opt getters return defaults (0, "" or false) for missing keys
                            // instead of throwing, so a patient with absent fields is still added.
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

                            // Gender, age type and blood group come as nested objects; each is set
                            // only when present, otherwise that property keeps the PatientsGeneric
                            // default.
                            JSONObject genderObj = obj.optJSONObject("gender");
                            if (genderObj != null) {
                                GenderPojo gender = new GenderPojo();
                                gender.setGenderId(genderObj.optInt("genderId"));
                                gender.setGenderName(genderObj.optString("genderName"));
                                patient.setGender(gender);
                            }

                            // Set Age Type object
                            JSONObject ageObj = obj.optJSONObject("ageId");
                            if (ageObj != null) {
                                AgeTypesPojo ageType = new AgeTypesPojo();
                                ageType.setAgeId(ageObj.optInt("ageId"));
                                ageType.setAgeName(ageObj.optString("ageName"));
                                patient.setAgeId(ageType);
                            }

                            // Set BG object
                            JSONObject bgObj = obj.optJSONObject("bgId");
                            if (bgObj != null) {
                                BGPojo bg = new BGPojo();
                                bg.setBgId(bgObj.optInt("bgId"));
                                bg.setBgName(bgObj.optString("bgName"));
                                patient.setBgId(bg);
                            }

                            // Add the patient to the list
                            patientsGenericList.add(patient);
                        }

                        // Bind list to adapter
                       adapterPatients = new PatientsListAdapter(this, patientsGenericList);
                        // A new adapter replaces the old one on each search, which also resets the
                        // list's scroll position.
                        listView.setAdapter(adapterPatients);

                        // Hide keyboard if it's open
                        try {
                            // getCurrentFocus can be null when no view holds focus, in which case
                            // no keyboard is open to hide.
                            View view = this.getCurrentFocus();
                            if (view != null) {
                                android.view.inputmethod.InputMethodManager imm =
                                        (android.view.inputmethod.InputMethodManager)
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Hiding the keyboard after results arrive uncovers the list that
                                // was just filled.
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            Log.e("Keyboard", "Failed to hide keyboard: " + e.getMessage());
                            listView.setAdapter(null);
                        }

                    } else {
                        // An empty array counts as a successful call with no matches, so the user
                        // gets a message and the list is cleared.
                        CD.showDialog(this, "No records found for the given details.");
                        listView.setAdapter(null);
                    }
                } else {
                    // The server's own message explains why the search did not succeed.
                    CD.showDialog(this, successResponse.getMessage());
                    listView.setAdapter(null);
                }
            }
        }
    }

}
