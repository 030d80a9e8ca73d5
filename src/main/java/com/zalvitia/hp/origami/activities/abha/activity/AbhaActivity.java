/*
 * Serves as the ABHA entry screen: it obtains a session token, then lets the user go on to create
 * an ABHA via Aadhaar consent or to verify an existing one. The token request is sent on creation
 * and again on every resume. The async reply replaces the shared TokenPojo contents, and both
 * buttons read that singleton. If the access token is still null when a button is tapped, that tap
 * only re-requests it and the user must tap again once it arrives. Three step headers expand or
 * collapse their own description text.
 */
package com.zalvitia.hp.origami.activities.abha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;
import com.zalvitia.hp.origami.activities.abha.security.AESCryptoP;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.JsonParse;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AbhaActivity extends AppCompatActivity implements AsyncTaskListenerObject
{
    Button btnCreateAbha,btnFindAbha;
    private LinearLayoutCompat stepOne, stepTwo, stepThree;
    private TextView stepOneContent, stepTwoContent, stepThreeContent;
    CustomDialog CD = new CustomDialog();
    AESCryptoP aesCryptoP = new AESCryptoP();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha);
        btnCreateAbha = findViewById(R.id.btnCreateAbha);
        btnFindAbha = findViewById(R.id.btnFindAbha);
        stepOne = findViewById(R.id.stepOne);
        stepTwo = findViewById(R.id.stepTwo);
        stepThree = findViewById(R.id.stepThree);
        stepOneContent = findViewById(R.id.stepOneContent);
        stepTwoContent = findViewById(R.id.stepTwoContent);
        stepThreeContent = findViewById(R.id.stepThreeContent);

        Intent intent = getIntent();

        // Both extras are read only for logging.
        String module_id = intent.getStringExtra("module_id");
        String module_name = intent.getStringExtra("module_name");
        Log.e("Module Name", module_name);
        Log.e("Module_Id", module_id);

        // Together with the call in onResume, a fresh launch sends two session requests in a row,
        // and whichever reply arrives last decides the stored token.
        serviceCallToken();

        btnCreateAbha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates only with a token in hand, otherwise it starts another token request
                // and stays here.
                if(TokenPojo.getInstance().getAccessToken()!=null)
                {

                    Intent intent = new Intent(AbhaActivity.this, AadhaarConsentCollection.class);
                    startActivity(intent);

                }
                else
                {
                    serviceCallToken();
                }
            }
        });

        btnFindAbha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same token gate as the create button, leading to VerifyAbhaActivity instead.
                if(TokenPojo.getInstance().getAccessToken()!=null)
                {

                    Intent intent = new Intent(AbhaActivity.this, VerifyAbhaActivity.class);
                    startActivity(intent);

                }
                else
                {
                    serviceCallToken();
                }
            }
        });





        // Toggle content visibility on step click
        stepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStepVisibility(stepOneContent);
            }
        });

        stepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStepVisibility(stepTwoContent);
            }
        });

        stepThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStepVisibility(stepThreeContent);
            }
        });
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, so repeated taps
     * alternate between shown and GONE.
     */
    private void toggleStepVisibility(TextView stepContent) {
        if (stepContent.getVisibility() == View.VISIBLE) {
            stepContent.setVisibility(View.GONE);
        } else {
            stepContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts only the app id, AES-encrypted, to the sessions endpoint. Offline it shows a dialog
     * and leaves TokenPojo as it is.
     */
    private void serviceCallToken()
    {
        try
        {
            if(AppStatus.getInstance(AbhaActivity.this).isOnline())
            {

                UploadObject obj = new UploadObject();
                obj.setUrl("https://203.0.113.10:8080/abha_api");
                obj.setMethordName("/abha_sessions");
                obj.setTasktype(TaskType.ABHA_SESSIONS);
                JSONObject jData = new JSONObject();

                try
                {
                    jData.put("appId", "YOUR_APP_ID");
                    System.out.println(jData.toString());
                    // If encryption throws, the exception is logged and the request below is still
                    // sent without a parameter.
                    obj.setParam(aesCryptoP.encrypt(jData.toString()));
                    System.out.println(obj.getParam());

                }
                catch(Exception ex)
                {
                    Log.e("Exception: ",ex.getLocalizedMessage().toString());
                    ex.printStackTrace();
                }

                // The reply comes back to onTaskCompleted tagged ABHA_SESSIONS.
                Generic_Async_Post asyncTask = new Generic_Async_Post(AbhaActivity.this, AbhaActivity.this, TaskType.ABHA_SESSIONS);
                asyncTask.execute(obj);
            }
            else
            {
                CD.showDialog(AbhaActivity.this,"Internet not Available. Please Connect to Internet and try again.");
            }
        }
        catch (Exception e)
        {
            CD.showDialog(AbhaActivity.this,"Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /**
     * Handles the session reply. Only a "200" code with status "OK" keeps a token, and every other
     * outcome shows a dialog and clears TokenPojo so the buttons fall back to requesting again.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType task_type) throws Exception
    {
        if (TaskType.ABHA_SESSIONS == task_type)
        {
            System.out.println(result.toString());

            // Response code retrieved from the result and validated
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK)))
            {
                SuccessResponse Response = JsonParse.getSuccessResponseAbha(result.getResponse());

                if (Response.getStatus().equalsIgnoreCase("OK"))
                {
                    // Clearing first drops any earlier token, key or transaction id before the
                    // parser fills the singleton. The parse result is not assigned here, and the
                    // values printed next are read from TokenPojo.
                    TokenPojo.clear();
                    JsonParse.parseTokenResponse(Response.getData());
                    System.out.println(TokenPojo.getInstance().getTokenType());
                    System.out.println(TokenPojo.getInstance().getExpiresIn());

                }
                else
                {
                    CD.showDialog(AbhaActivity.this,Response.getData());
                    TokenPojo.clear();
                }
            }
            else
            {
                CD.showDialog(AbhaActivity.this,"Error: " + result.getResponse());
                TokenPojo.clear();
            }
        }

    }


    /**
     * Refreshing on every resume means that returning from the consent or verify screens starts a
     * new session request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        serviceCallToken();
    }
}
