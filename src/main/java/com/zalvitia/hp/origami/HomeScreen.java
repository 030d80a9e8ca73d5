/*
 * Loads the user's modules into a three-column grid. onCreate reads the stored profile and, when
 * the device is online, posts the clientId and roleId, encrypted, to the module endpoint through
 * Generic_Async_Post. onTaskCompleted later parses the reply's data array into ModulesPojo tiles
 * and sets the grid adapter. The options menu opens AboutUs.
 */
package com.zalvitia.hp.origami;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.Adapter.HomeGridViewAdapter;
import com.zalvitia.hp.origami.Modals.ModulesPojo;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.Econstants;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;
import com.zalvitia.hp.origami.utilities.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The home grid: the modules of the user's role, and About Us in the menu. */
public class HomeScreen extends AppCompatActivity implements AsyncTaskListenerObject {
    RecyclerView recyclerView;
    /**
     * A single dialog helper serves every error message on this screen.
     */
    CustomDialog CD = new CustomDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homescreen);
        recyclerView = findViewById(R.id.recyclerView);
        // The grid shows three tiles per row. The adapter is set only when the module reply
        // arrives, so until then the grid is empty.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        Preferences preferences = Preferences.getInstance();
        // This fills the singleton with the stored clientID and roleId that the request body below
        // needs, so it must run before that body is built.
        preferences.loadPreferences(this);
        // When offline, no request is sent and the grid stays empty; nothing on this screen
        // retries.
        if (!AppStatus.getInstance(this).isOnline()) {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            return;
        }
        UploadObject upload = new UploadObject();
        upload.setUrl(Econstants.base_url);
        upload.setMethordName(Econstants.methordGetModule);
        upload.setTasktype(TaskType.GET_MODULE);
        try {
            // The ids are sent as strings. For example, clientID 7 and roleId 2 become
            // {"clientId":"7","roleId":"2"}, and that JSON text is encrypted before it is used as
            // the body.
            upload.setParam(EncryptDecrypt.encrypt(new JSONObject()
                    .put("clientId", Integer.toString(preferences.clientID))
                    .put("roleId", Integer.toString(preferences.roleId)).toString()));
        } catch (Exception e) {
            // Any failure while building or encrypting the body lands here, and no request is
            // sent.
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
            return;
        }
        // The activity is passed as the listener, so the reply comes back through onTaskCompleted.
        new Generic_Async_Post(this, this, TaskType.GET_MODULE).execute(upload);
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        // The body is parsed into the envelope before the codes are checked, so the failure dialog
        // can show the backend's own message.
        SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
        // Both the HTTP code and the envelope status must equal the text "200". Anything else
        // shows the message and leaves the grid empty.
        if (!"200".equals(result.getResponseCode()) || !"200".equals(response.getStatus())) {
            CD.showDialog(this, response.getMessage());
            return;
        }
        // data holds the text of a JSON array with one object per module. Missing fields become
        // empty strings through optString instead of failing. For example,
        // [{"moduleId":"3","moduleName":"OPD"}] gives one tile with an empty description and logo.
        JSONArray array = new JSONArray(response.getData());
        ArrayList<ModulesPojo> modules = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject module = array.getJSONObject(i);
            modules.add(new ModulesPojo(module.optString("moduleId"), module.optString("moduleName"),
                    module.optString("moduleDescription"), module.optString("moduleLogo")));
        }
        // A new adapter replaces any earlier one, so a second reply would redraw the grid from
        // scratch.
        recyclerView.setAdapter(new HomeGridViewAdapter(this, modules));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only About Us is handled here; every other item falls through to the default handling.
        if (item.getItemId() == R.id.about_us) {
            startActivity(new Intent(this, AboutUs.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
