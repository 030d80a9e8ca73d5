/*
 * Lets the user find registered patients in one of three modes (a 10-digit mobile number, chosen
 * tags, or a name) and opens the chosen patient's detail screen. A radio group swaps which input
 * container is visible and clears old results, and picking tags mode also fetches the tag list
 * from the server. The search button builds an encrypted JSON body and posts it to one endpoint.
 * onTaskCompleted handles both the tag reply and the search reply by their TaskType. The parsed
 * patients fill the list, and a tap passes the matching patient on.
 */
package com.zalvitia.hp.origami.activities.procedure;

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

public class SearchRecordProcedure extends AppCompatActivity implements AsyncTaskListenerObject {

    Context context;
    EditText mobileNumber;
    Button searchBtn;
    ListView listView;
    EditText name_patient;
    CustomDialog CD = new CustomDialog();
    String module_id, module_name = null;
    List<TagsPojo> TagsPojoList = null;
    MultiSelectSpinner<TagsPojo> tagsSelection;
    RadioButton radioMobile, radioName;
    /**
     * Holds the chosen tag names joined with ", ", rebuilt on every selection change; while empty
     * it blocks a tags search.
     */
    StringBuilder selectedNames = new StringBuilder();
    ProgressBar progressBar;
    /**
     * The parsed patients of the latest non-empty search; the list's click handler indexes into it
     * by row position.
     */
    List<PatientsGeneric> patientsGenericList;
    PatientsGeneric selectedPatient = null;
    PatientsListAdapter adapterPatients;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_records_opd);

        Intent intent = getIntent();

        // module_id and module_name come from the launching Intent and are only logged in this
        // activity.
        module_id = intent.getStringExtra("module_id");
        module_name = intent.getStringExtra("module_name");

        Log.e("Module Name", module_name);
        Log.e("Module_Id", module_id);

        mobileNumber = findViewById(R.id.mobileNumber);
        searchBtn = findViewById(R.id.searchBtn);
        listView = findViewById(R.id.listView);
        name_patient = findViewById(R.id.name_patient);
        tagsSelection = findViewById(R.id.tagSelector);
        // Text shown on the tag selector while nothing is selected.
        tagsSelection.setDefaultText("Select Options");
        radioMobile = findViewById(R.id.radioMobile);
        radioName = findViewById(R.id.radioName);

        RadioGroup searchModeGroup = findViewById(R.id.searchModeGroup);
        LinearLayout mobileContainer = findViewById(R.id.mobileContainer);
        LinearLayout tagsContainer = findViewById(R.id.tagsContainer);
        LinearLayout namecontainer = findViewById(R.id.namecontainer);

        // Each branch shows just one input container and sets the adapter to null, so results from
        // the previous mode disappear.
        searchModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioMobile) {
                mobileContainer.setVisibility(View.VISIBLE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                listView.setAdapter(null);

            } else if (checkedId == R.id.radioTags) {
                // Tags mode clears the mobile field and requests the tags again each time it is
                // selected; the reply lands in onTaskCompleted under GET_TAGS.
                mobileContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.VISIBLE);
                mobileNumber.setText("");
                listView.setAdapter(null);

                try {
                    // When offline, a dialog is shown instead of sending; any exception while
                    // building or starting the request shows the generic reinstall message.
                    if (AppStatus.getInstance(this).isOnline()) {
                        UploadObject object = new UploadObject();
                        object.setUrl("https://records.example/api/version_two");
                        object.setMethordName("/tags");
                        object.setTasktype(TaskType.GET_TAGS);
                        new Generic_Async_Get(this,
                                this, TaskType.GET_TAGS).execute(object);

                    } else {
                        CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
                    }
                }catch (Exception e2){
                    CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
                }

            }else{
                // This else branch covers the name button and any other id the group reports.
                mobileContainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.VISIBLE);
                name_patient.setText("");
                listView.setAdapter(null);

            }
        });

        tagsSelection.setListener(selectedItems -> {
            // Starting a new builder each time makes the string mirror the full current selection:
            // choosing A then B gives "A, B, ", and then deselecting A gives "B, ".
            selectedNames = new StringBuilder();
            for (TagsPojo item : selectedItems) {
                selectedNames.append(item.getTagName()).append(", ");
            }
        });

        searchBtn.setOnClickListener(view -> {
            // Mobile, tags and name each run their own search.
            if (radioMobile.isChecked()) {
                // Surrounding spaces are trimmed, so " 9876543210 " passes, while "98765" has
                // length 5 and is rejected before any request.
                String mobile = mobileNumber.getText().toString().trim();
                if (mobile.isEmpty() || mobile.length() != 10) {
                    CD.showDialog(this, "Please enter a valid 10-digit mobile number");
                    return;
                } else {
                    searchRecordServiceCall(mobile);
                }
            } else if (!radioName.isChecked()) {
                if (selectedNames.toString().isEmpty()) {
                    CD.showDialog(this, "Please select at least one Tag");
                    return;
                }
                // A tags search sends an empty name, and the name search below sends empty tags.
                searchRecordServiceName("", selectedNames.toString());
            }else {
                // The name is not trimmed, so a name made only of spaces is not empty and is sent.
                if (name_patient.getText().toString().isEmpty()) {
                   CD.showDialog(this, "Please Enter Patient Name");
                    return;
                } else {
                    searchRecordServiceName(name_patient.getText().toString(), "");
                }
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes patientsGenericList, which lines up with the rows only because the
            // adapter was built from that same list.
            PatientsGeneric selectedPatient = patientsGenericList.get(position);

            Intent intent_history = new Intent(SearchRecordProcedure.this, PatientDetailProcedureSelected.class);
            // An Intent extra object must be Parcelable or Serializable, so PatientsGeneric has to
            // be one of those for this call to compile.
            intent_history.putExtra("patient_object", selectedPatient);
            startActivity(intent_history);
        });

    }

    /**
     * Posts a mobile-number search; the body carries mobileNumber and an empty tags value, with no
     * patientName key.
     */
    private void searchRecordServiceCall(String mobileNo) {
        try {
            if (AppStatus.getInstance(SearchRecordProcedure.this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://records.example/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileNumber", mobileNo);
                    jsonObject.put("tags", "");
                    // The JSON text is encrypted before being set as the request parameter, so the
                    // server receives only the encrypted form.
                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                // The post runs in the background, and its reply comes back through
                // onTaskCompleted with SEARCH_PATIENTS_GENERIC, the same task type the name and
                // tags searches use.
                new Generic_Async_Post(SearchRecordProcedure.this, SearchRecordProcedure.this,
                        TaskType.SEARCH_PATIENTS_GENERIC).execute(object);

            } else {
                CD.showDialog(SearchRecordProcedure.this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(SearchRecordProcedure.this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }


    /**
     * Name and tags search use the same endpoint and task type as mobile search. They send an
     * empty mobileNumber alongside patientName and tags.
     */
    private void searchRecordServiceName(String name, String tags) {
        // Same request handling as searchRecordServiceCall, differing only in the body fields.
        try {
            if (AppStatus.getInstance(SearchRecordProcedure.this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://records.example/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileNumber", "");
                    jsonObject.put("tags", tags);
                    // patientName is always present in this body, empty for a tags search.
                    jsonObject.put("patientName", name);
                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                new Generic_Async_Post(SearchRecordProcedure.this, SearchRecordProcedure.this,
                        TaskType.SEARCH_PATIENTS_GENERIC).execute(object);

            } else {
                CD.showDialog(SearchRecordProcedure.this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(SearchRecordProcedure.this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        // Both replies share this callback, so the TaskType decides which branch parses the
        // response.
        if (TaskType.GET_TAGS == taskType) {
            // The tags mode's selector gets the clinic's tags.
            List<TagsPojo> tags = JsonParse.parseTags(JsonParse.getSuccessResponse(result.getResponse()).getData());
            // An empty tag list leaves the selector's items as they were and only shows a dialog.
            if (tags.isEmpty()) CD.showDialog(this, "No Tags Found!"); else tagsSelection.setItems(tags);
            return;
        }
        if (TaskType.SEARCH_PATIENTS_GENERIC == taskType) {
            // The response code arrives as a string, so it is compared with "200" built from
            // HTTP_OK; any other code leaves the screen unchanged.
            if (result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {

                SuccessResponse success = JsonParse.getSuccessResponse(result.getResponse());
                String status = success.getStatus();
                // The body carries its own status as well; a non-200 status shows the server's
                // message and clears the list.
                if (status.equalsIgnoreCase("200")) {
                    // data holds a JSON array of patients as text; an empty array takes the "No
                    // records found" branch.
                    JSONArray PatientsResponse = new JSONArray(success.getData());
                    if (PatientsResponse.length() > 0) {
                        // A fresh list per search replaces the previous results instead of adding
                        // to them.
                        patientsGenericList = new ArrayList<>();

                        for (int i = 0; i < PatientsResponse.length(); i++) {
                            JSONObject obj = PatientsResponse.getJSONObject(i);

                            PatientsGeneric patientsGeneric = new PatientsGeneric();
                            // The opt getters never throw on a missing key: missing numbers become
                            // 0, strings become "", and booleans become false.
                            patientsGeneric.setPatientId(obj.optLong("patientId"));
                            patientsGeneric.setPatientName(obj.optString("patientName"));
                            patientsGeneric.setPatientAge(obj.optString("patientAge"));
                            patientsGeneric.setCareOf(obj.optString("careOf"));
                            patientsGeneric.setPatientMobile(obj.optLong("patientMobile"));
                            patientsGeneric.setEmergencyMobile(obj.optLong("emergencyMobile"));
                            patientsGeneric.setAddress(obj.optString("address"));
                            patientsGeneric.setEmail(obj.optString("email"));
                            patientsGeneric.setHospitalRegNo(obj.optString("hospitalRegNo"));
                            patientsGeneric.setActive(obj.optBoolean("active"));
                            patientsGeneric.setCreatedDate(obj.optLong("createdDate"));
                            patientsGeneric.setDeleted(obj.optBoolean("deleted"));

                            // Gender, age type and blood group are nested objects; when one is
                            // absent, its field on the patient stays unset.
                            JSONObject genderObj = obj.optJSONObject("gender");
                            if (genderObj != null) {
                                GenderPojo gender = new GenderPojo();
                                gender.setGenderId(genderObj.optInt("genderId"));
                                gender.setGenderName(genderObj.optString("genderName"));
                                patientsGeneric.setGender(gender);
                            }

                            JSONObject ageObj = obj.optJSONObject("ageId");
                            if (ageObj != null) {
                                AgeTypesPojo ageId = new AgeTypesPojo();
                                ageId.setAgeId(ageObj.optInt("ageId"));
                                ageId.setAgeName(ageObj.optString("ageName"));
                                patientsGeneric.setAgeId(ageId);
                            }
                            JSONObject bgObj = obj.optJSONObject("bgId");
                            if (bgObj != null) {
                                BGPojo bgId = new BGPojo();
                                bgId.setBgId(bgObj.optInt("bgId"));
                                bgId.setBgName(bgObj.optString("bgName"));
                                patientsGeneric.setBgId(bgId);
                            }

                            patientsGenericList.add(patientsGeneric);
                        }
                        // A new adapter per search binds the fresh list, keeping the rows and
                        // patientsGenericList in step for the click handler.
                        adapterPatients = new PatientsListAdapter(SearchRecordProcedure.this, patientsGenericList);
                        listView.setAdapter(adapterPatients);
                    try {
                        // The keyboard is hidden after results are shown so it does not cover the
                        // list; getCurrentFocus returns null when no view has focus, and then
                        // nothing is hidden.
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }catch (Exception e1){
                        Log.e("Keyboard", "Failed to hide keyboard: " + e1.getMessage());
                        listView.setAdapter(null);
                    }

                    } else {
                        CD.showDialog(SearchRecordProcedure.this, "No records found for the given details.");
                        listView.setAdapter(null);
                    }
                } else {
                    CD.showDialog(SearchRecordProcedure.this, success.getMessage());
                    listView.setAdapter(null);
                }
            }
        }
    }
}
