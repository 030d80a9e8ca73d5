/*
 * Shows the sub-modules of the module chosen on the home grid. onCreate reads module_id and
 * module_name from the intent, sets the heading and, when the device is online, sends the client,
 * role and module ids as an encrypted JSON parameter for the GET_SUBMODULES task. onTaskCompleted
 * parses the returned data array into SubModulesPojo items, builds a HomeGridViewSubModulesAdapter
 * and attaches it to the grid. The search box filters that adapter on each text change and hides
 * the grid while nothing matches, and typing before the data arrives does nothing.
 */
package com.zalvitia.hp.origami;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.Adapter.HomeGridViewSubModulesAdapter;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SubModulesPojo;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;
import com.zalvitia.hp.origami.utilities.Preferences;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubModulesActivity extends AppCompatActivity implements AsyncTaskListenerObject {
    TextView heading_submodule;
    private LinearLayout search;
    EditText mySearchView = null;
    CustomDialog CD = new CustomDialog();
    /**
     * Set only in onTaskCompleted, and stays null until the server returns a non-empty list.
     */
    List<SubModulesPojo> submodules =null;
    /**
     * Null until the first non-empty response; the search listener checks for this before
     * filtering.
     */
    HomeGridViewSubModulesAdapter adapter_submodules=null;
    GridView home_gv;
    String module_id=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_modules);
        heading_submodule=findViewById(R.id.heading_submodule);
        home_gv=findViewById(R.id.gv);
        search=findViewById(R.id.search);
        mySearchView=findViewById(R.id.edit_text_search);
        Intent i=getIntent();
        // Both extras come from the item click in HomeGridViewAdapter, and module_id is also
        // stored on each parsed sub-module.
        module_id=i.getStringExtra("module_id");
        Log.e("Module_Id",module_id);
        String module_name=i.getStringExtra("module_name");
        Log.e("Module Name",module_name);
        heading_submodule.setText(module_name);

        try {
            if (AppStatus.getInstance(SubModulesActivity.this).isOnline()) {
                String url="https://www.health-portal.example/portal/api/version_two";

                    String methodName="/getSubModules";
                    UploadObject uploadObj=new UploadObject();
                    uploadObj.setUrl(url);
                    uploadObj.setMethordName(methodName);
                    uploadObj.setTasktype(TaskType.GET_SUBMODULES);
                    JSONObject obj = new JSONObject();

                    try {
                        // clientID and roleId are ints on the shared Preferences instance and are
                        // sent as strings, next to the module id string taken from the intent.
                        obj.put("clientId", Integer.toString(Preferences.getInstance().clientID));
                        obj.put("roleId", Integer.toString(Preferences.getInstance().roleId));
                        obj.put("moduleId",module_id);
                        System.out.println(obj.toString());
                        // The JSON text is sent only in the form returned by
                        // EncryptDecrypt.encrypt.
                        uploadObj.setParam(EncryptDecrypt.encrypt(obj.toString()));

                    } catch (Exception e) {
                        // If building or encrypting fails, the exception is logged and the request
                        // below is still sent, without the parameter having been set.
                        Log.e("Exception: ", e.getLocalizedMessage().toString());
                        e.printStackTrace();
                    }
                    // The activity is passed both as the context and as the listener;
                    // onTaskCompleted below handles the GET_SUBMODULES result.
                    new Generic_Async_Post(SubModulesActivity.this,SubModulesActivity.this,TaskType.GET_SUBMODULES).execute(uploadObj);

            }
            else {
                CD.showDialog(SubModulesActivity.this,"Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            // Any exception from the online check or from starting the request turns into this
            // dialog.
            CD.showDialog(SubModulesActivity.this,"Something Bad happened . Please reinstall the application and try again.");
        }

   // The listener is registered after the request starts, and it returns early while
   // adapter_submodules is still null.
   mySearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No sub modules loaded yet, nothing to filter
                if (adapter_submodules == null) {
                    return;
                }
                adapter_submodules.getFilter().filter(s.toString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {

                        // Zero matches hide the grid, because the adapter keeps showing its
                        // previous list when the filter finds nothing.
                        if(count==0){
                            home_gv.setVisibility(View.GONE);
                        }
                        else {
                            home_gv.setVisibility(View.VISIBLE);
                        }
                    }
                });


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws JSONException {
        // Only GET_SUBMODULES results are handled, and other task types are ignored.
        if(TaskType.GET_SUBMODULES==taskType) {

            // Two checks must pass: the HTTP code must equal the string "200", and the status
            // inside the parsed body must also be "200". Only a failure of the second check shows
            // the server's message.
            if(result.getResponseCode().equalsIgnoreCase(Integer.toString(HttpURLConnection.HTTP_OK))) {
                SuccessResponse mSuccessResponse = JsonParse.getSuccessResponse(result.getResponse());

                if (mSuccessResponse.getStatus().equalsIgnoreCase("200")) {

                    Log.e("gfgdfg===",mSuccessResponse.getStatus());

                    JSONArray jsonArray= new JSONArray(mSuccessResponse.getData());
                    Log.e("jsonArray===",jsonArray.toString());

                    // An empty array leaves the existing list and adapter as they are and shows
                    // nothing new.
                    if(jsonArray.length()!=0){

                        submodules=new ArrayList<>();

                        for(int i=0;i<jsonArray.length();i++){
                            SubModulesPojo subModulesPojo= new SubModulesPojo();
                            JSONObject json= jsonArray.getJSONObject(i);
                            // optString gives an empty string for a missing key instead of
                            // throwing, so an entry without some field still becomes a tile.
                            subModulesPojo.setId(json.optString("subModuleId"));
                            subModulesPojo.setName(json.optString("subModuleName"));
                            subModulesPojo.setDescription(json.optString("subModuleDescription"));
                            subModulesPojo.setLogo(json.optString("subModuleLogo"));
                            subModulesPojo.setModuleId(module_id);
                            submodules.add(subModulesPojo);
                        }
                       // The adapter constructor takes an ArrayList; the List field holds the
                       // ArrayList created just above.
                       adapter_submodules = new HomeGridViewSubModulesAdapter(SubModulesActivity.this, (ArrayList<SubModulesPojo>) submodules);
                        home_gv.setAdapter(adapter_submodules);
                    }
                }
                 else {
                    CD.showDialog(SubModulesActivity.this, mSuccessResponse.getMessage());
                }

            }
        }

    }


}
