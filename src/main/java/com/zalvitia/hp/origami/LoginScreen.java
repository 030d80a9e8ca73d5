/*
 * Signs the user in and hands over to HomeScreen. onCreate loads Preferences first and skips
 * straight to the home screen when a signed-in profile is stored; otherwise it shows the form,
 * whose button runs login(). login() checks the fields and connectivity, encrypts the credentials
 * and posts them. onTaskCompleted copies the returned profile into Preferences, saves it and calls
 * openHome, which finishes this activity.
 */
package com.zalvitia.hp.origami;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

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

import org.json.JSONObject;

/**
 * The start: signs the user in against /login, keeps the profile in Preferences and opens the
 * home screen. A user still signed in goes straight to the home screen.
 */
public class LoginScreen extends AppCompatActivity implements AsyncTaskListenerObject {
    EditText username, password;
    CustomDialog CD = new CustomDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences preferences = Preferences.getInstance();
        preferences.loadPreferences(this);
        // Logout empties the stored profile, so a stored user id is what marks a signed-in user.
        if (preferences.isLoggedIn && preferences.userId != -1) {
            // The return skips setContentView, so no form is built on this path.
            openHome();
            return;
        }
        // The views are created only on this path. username and password stay null when the
        // shortcut above is taken.
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        Button signIn = findViewById(R.id.signIn);
        signIn.setOnClickListener(v -> login());
    }

    private void login() {
        // Only the user name is trimmed; the password is sent exactly as typed, spaces included.
        String user = username.getText().toString().trim();
        String pass = password.getText().toString();
        // Blank fields stop the flow here, before the connectivity check, and nothing is sent.
        if (user.isEmpty() || pass.isEmpty()) {
            CD.showDialog(this, "Please enter the user name and the password.");
            return;
        }
        if (!AppStatus.getInstance(this).isOnline()) {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            return;
        }
        try {
            UploadObject upload = new UploadObject();
            upload.setUrl(Econstants.base_url);
            upload.setMethordName(Econstants.loginMethod);
            upload.setTasktype(TaskType.LOGIN);
            // The body is the encrypted text of {"userName":…,"password":…}. Any failure while
            // building, encrypting or starting the task shows the reinstall dialog instead.
            upload.setParam(EncryptDecrypt.encrypt(new JSONObject().put("userName", user).put("password", pass).toString()));
            new Generic_Async_Post(this, this, TaskType.LOGIN).execute(upload);
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
        // Success needs both the HTTP code and the envelope status to equal "200". Otherwise the
        // backend's message is shown and nothing is stored.
        if (!"200".equals(result.getResponseCode()) || !"200".equals(response.getStatus())) {
            CD.showDialog(this, response.getMessage());
            return;
        }
        // getInt and getString throw when userId, userName, roleId or clientId is missing, which
        // exits before the save. Any fields already assigned stay set in the singleton.
        JSONObject user = new JSONObject(response.getData());
        Preferences preferences = Preferences.getInstance();
        preferences.userId = user.getInt("userId");
        preferences.userName = user.getString("userName");
        // A missing mobile number becomes null. Missing first name, last name and role name become
        // empty strings through optString.
        preferences.mobileNumber = user.has("mobileNumber") ? user.getLong("mobileNumber") : null;
        preferences.firstName = user.optString("firstName");
        preferences.lastName = user.optString("lastName");
        preferences.roleId = user.getInt("roleId");
        preferences.roleName = user.optString("roleName");
        preferences.clientID = user.getInt("clientId");
        // The flag is set last, and savePreferences then writes everything out. This is what lets
        // the next launch take the shortcut in onCreate.
        preferences.isLoggedIn = true;
        preferences.savePreferences(this);
        openHome();
    }

    private void openHome() {
        startActivity(new Intent(this, HomeScreen.class));
        // Finishing removes the form from the back stack, so Back from the home screen does not
        // return to it.
        finish();
    }
}
