/*
 * Lets the user look up registered patients in one of three modes, by 10-digit mobile number, by
 * patient name or by tags, and open a chosen patient's details. The radio group decides which
 * input container is visible and clears the result list on every switch; entering tags mode also
 * fetches the tag list. The tag selector's listener keeps selectedNames current, and the search
 * button validates the active input before posting an encrypted JSON body. onTaskCompleted either
 * fills the tag selector or turns the returned array into patientsGenericList, which backs both
 * the list adapter and the row-click handler.
 */
package com.zalvitia.hp.origami.activities.opd;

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

public class SearchRecordOpd extends AppCompatActivity implements AsyncTaskListenerObject {
    EditText mobileNumber,name_patient;
    Button searchBtn;
    ListView listView;
    Context c;
ProgressBar progressBar;
    String module_id;
    CustomDialog CD = new CustomDialog();
String module_name = null;
    PatientsListAdapter adapterPatients;
    MultiSelectSpinner<TagsPojo> tagsSelection;
    List<TagsPojo> TagsPojoList = null;
    /**
     * Replaced by each successful search that returns at least one row; the item click handler
     * indexes it by list position, so it must stay in step with the adapter shown.
     */
    List<PatientsGeneric> patientsGenericList;
    /**
     * Comma-joined names of the currently selected tags, rebuilt by the selector listener; an
     * empty value means no tag is selected, and the search button then refuses a tags search.
     */
    StringBuilder selectedNames = new StringBuilder();
    RadioButton radioMobile, radioName;
        PatientsGeneric selectedPatient = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_records_opd);

        Intent intent = getIntent();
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
        // Each branch shows one container, hides the other two and removes the adapter, so rows
        // found in one mode are not left on screen in another.
        searchModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioMobile) {
                mobileContainer.setVisibility(View.VISIBLE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.GONE);
                listView.setAdapter(null);
            } else if (checkedId == R.id.radioTags) {
                mobileContainer.setVisibility(View.GONE);
                namecontainer.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.VISIBLE);
                mobileNumber.setText("");
                listView.setAdapter(null);

                // Tags are fetched again every time tags mode is chosen; the reply comes back
                // through onTaskCompleted with GET_TAGS and fills the selector.
                try {
                    if (AppStatus.getInstance(this).isOnline()) {
                        UploadObject object = new UploadObject();
                        object.setUrl("https://api.example/app/api/version_two");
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
        // Builds the string from scratch on every change; selecting tags "A" and "B" gives "A, B,
        // ", trailing separator included, and that exact text is sent as the tags value.
        tagsSelection.setListener(selectedItems -> {
            selectedNames = new StringBuilder();
            for (TagsPojo item : selectedItems) {
                selectedNames.append(item.getTagName()).append(", ");
            }
        });


        // The mode is read from the radio buttons at click time: mobile when radioMobile is
        // checked, name when radioName is checked, and tags in every other case.
        searchBtn.setOnClickListener(view -> {

            // Mobile, tags and name each run their own search.
            if (radioMobile.isChecked()) {
                String mobile = mobileNumber.getText().toString().trim();
                // The trimmed input must be exactly 10 characters long; for example "98765"
                // (length 5) shows the dialog, and nothing is sent.
                if (mobile.isEmpty() || mobile.length() != 10) {
                    CD.showDialog(this, "Please enter a valid 10-digit mobile number");
                    return;
                }else { searchRecordServiceCall(mobile);}
            } else if (!radioName.isChecked()) {
                // The string can be empty before any selection is made, and again after the
                // selector reports an empty selection.
                if (selectedNames.toString().isEmpty()) {
                    CD.showDialog(this, "Please select at least one Tag");
                    return;
                }
                // A tags search sends an empty name, so the server receives only the tags value.
                searchRecordServiceName("", selectedNames.toString());
            } else {
                // The name is checked and sent without trimming.
                if(name_patient.getText().toString().isEmpty()) {
                    CD.showDialog(this, "Please Enter Patient Name");
                }
                else{
                    searchRecordServiceName(name_patient.getText().toString(), "");

                }
            }


        });

            // The position indexes patientsGenericList directly; the patient object goes to the
            // detail screen as the "patient_object" extra, which putExtra accepts only because the
            // type is Serializable or Parcelable.
            listView.setOnItemClickListener((parent, view, position, id) -> {
            PatientsGeneric selectedPatient = patientsGenericList.get(position);
                Intent intent_history = new Intent(this,PatientDetailActivityOpd.class);
                intent_history.putExtra("patient_object",selectedPatient);
                startActivity(intent_history);
        });


    }
    /**
     * Posts a body containing the mobile number and an empty tags value, with no patientName key;
     * the reply is handled in onTaskCompleted as SEARCH_PATIENTS_GENERIC.
     */
    private void searchRecordServiceCall(String mobileNo) {
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://api.example/app/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("mobileNumber",mobileNo);
                    jsonObject.put("tags","");
                    // If building or encrypting the JSON throws, the error is logged and the
                    // request below still runs with no param set.
                    object.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                }catch (Exception e){
                    Log.e("Exception: ",e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.SEARCH_PATIENTS_GENERIC).execute(object);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            // Any exception from the online check or from starting the task ends here with a
            // generic dialog.
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }

    }

    /**
     * Searches by patient name or by tags. It uses the same endpoint and task type as the mobile
     * search, with mobileNumber sent empty.
     */
    private void searchRecordServiceName(String name, String tags) {
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://api.example/app/api/version_two");
                object.setMethordName("/getRegisteredGenericPatients");
                object.setTasktype(TaskType.SEARCH_PATIENTS_GENERIC);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileNumber", "");
                    jsonObject.put("tags", tags);
                    jsonObject.put("patientName", name);

                    // The whole JSON text is encrypted into a single string parameter, as in the
                    // mobile search.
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
        // Replies are routed by task type; the tags branch returns early and does not check the
        // HTTP response code.
        if (TaskType.GET_TAGS == taskType) {
            // The tags mode's selector gets the clinic's tags.
            List<TagsPojo> tags = JsonParse.parseTags(JsonParse.getSuccessResponse(result.getResponse()).getData());
            // An empty tag list only shows a dialog, so the selector keeps whatever items it held
            // before.
            if (tags.isEmpty()) CD.showDialog(this, "No Tags Found!"); else tagsSelection.setItems(tags);
            return;
        }
        // Search replies are handled only when the HTTP code is "200"; any other code ends the
        // method with no dialog and no change to the list.
        if (((TaskType.SEARCH_PATIENTS_GENERIC == taskType
        ) && result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK)))) {
            SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());
            // A second, application-level status inside the body must also be "200"; otherwise the
            // server's message is shown and the list is cleared.
            if (successResponse.getStatus().equalsIgnoreCase("200")) {
                // The data field holds the patient array as JSON text, and each element becomes
                // one PatientsGeneric.
                JSONArray jsonArray = new JSONArray(successResponse.getData());
                if(jsonArray.length()>0) {
                    patientsGenericList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        PatientsGeneric patient = new PatientsGeneric();
                        // The opt getters return defaults for missing keys (0 for numbers, "" for
                        // strings, false for booleans), so a sparse record still becomes a row
                        // instead of throwing.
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

                        // Gender, age type and blood group are nested objects; when one is absent
                        // its setter is skipped and the patient keeps that field's default.
                        JSONObject genderObj = obj.optJSONObject("gender");
                        if (genderObj != null) {
                            GenderPojo gender = new GenderPojo();
                            gender.setGenderId(genderObj.optInt("genderId"));
                            gender.setGenderName(genderObj.optString("genderName"));
                            patient.setGender(gender);
                        }

                        JSONObject ageObj = obj.optJSONObject("ageId");
                        if (ageObj != null) {
                            AgeTypesPojo ageType = new AgeTypesPojo();
                            ageType.setAgeId(ageObj.optInt("ageId"));
                            ageType.setAgeName(ageObj.optString("ageName"));
                            patient.setAgeId(ageType);
                        }

                        JSONObject bgObj = obj.optJSONObject("bgId");
                        if (bgObj != null) {
                            BGPojo bg = new BGPojo();
                            bg.setBgId(bgObj.optInt("bgId"));
                            bg.setBgName(bgObj.optString("bgName"));
                            patient.setBgId(bg);
                        }

                        patientsGenericList.add(patient);
                    }

                    // A fresh adapter is built around the new list on every result, replacing any
                    // earlier one.
                    adapterPatients = new PatientsListAdapter(this, patientsGenericList);
                    listView.setAdapter(adapterPatients);

                    // The keyboard is hidden once results are on screen; if that throws, the
                    // just-shown list is removed again.
                    try {
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        Log.e("Keyboard", "Failed to hide keyboard: " + e.getMessage());
                        listView.setAdapter(null);
                    }
                }else {CD.showDialog(this,"No records found for the given details.");
                listView.setAdapter(null);
                }
            } else {
                CD.showDialog(this, successResponse.getMessage());
                listView.setAdapter(null);
            }

        }
    }



}
