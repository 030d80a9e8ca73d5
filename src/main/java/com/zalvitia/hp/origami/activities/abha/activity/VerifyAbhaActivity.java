/*
 * Offers four ABHA verification paths, each opened as a separate screen, but only once a session
 * access token is held in the shared TokenPojo singleton. The token comes from an encrypted POST
 * whose result arrives asynchronously in onTaskCompleted, which resets TokenPojo and then fills it
 * from the parsed reply. A fetch is sent from onCreate, again from every onResume, and from any
 * button pressed while no token is held, so the screens opened here can read the token from
 * TokenPojo.
 */
package com.zalvitia.hp.origami.activities.abha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.abha.activity.verification.ABHAVerificationABHAOTP;
import com.zalvitia.hp.origami.activities.abha.activity.verification.ABHAVerificationAadhaar;
import com.zalvitia.hp.origami.activities.abha.activity.verification.AadhaarVerification;
import com.zalvitia.hp.origami.activities.abha.activity.verification.MobileVerification;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;
import com.zalvitia.hp.origami.activities.abha.security.AESCryptoP;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.JsonParse;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class VerifyAbhaActivity extends AppCompatActivity implements AsyncTaskListenerObject {

    Button btnVerifyAddressAbhaOtp;
    Button btnVerifyAddressAadhaarOtp;
    Button btnVerifyMobileNumber;
    Button btnVerifyAadhaarNumber;
    CustomDialog CD = new CustomDialog();

    /**
     * Encrypts the whole JSON request body before it is sent; the same instance is reused for
     * every token request.
     */
    AESCryptoP aesCryptoP = new AESCryptoP();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_verify);
        btnVerifyAddressAbhaOtp = findViewById(R.id.btnVerifyAddressAbhaOtp);
        btnVerifyAddressAadhaarOtp = findViewById(R.id.btnVerifyAddressAadhaarOtp);
        btnVerifyMobileNumber = findViewById(R.id.btnVerifyMobileNumber);
        btnVerifyAadhaarNumber = findViewById(R.id.btnVerifyAadhaarNumber);
        serviceCallToken();



        btnVerifyAddressAbhaOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null token means no successful session reply has been parsed yet, or the last
                // reply failed and cleared it; the click then only requests a token, so the user
                // must press again once it arrives.
                if (TokenPojo.getInstance().getAccessToken()!= null){
                Intent intent = new Intent(VerifyAbhaActivity.this, ABHAVerificationABHAOTP.class);
                startActivity(intent);
                }else{
                    serviceCallToken();
                }
            }
        });


        btnVerifyAddressAadhaarOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TokenPojo.getInstance().getAccessToken() != null) {
                    Intent intent = new Intent(VerifyAbhaActivity.this, ABHAVerificationAadhaar.class);
                    startActivity(intent);
                } else {
                    serviceCallToken();
                }
            }
        });

        btnVerifyMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TokenPojo.getInstance().getAccessToken() != null) {
                    Intent intent = new Intent(VerifyAbhaActivity.this, MobileVerification.class);
                    startActivity(intent);
                } else {
                    serviceCallToken();
                }
            }
        });
        btnVerifyAadhaarNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TokenPojo.getInstance().getAccessToken() != null) {
                    Intent intent = new Intent(VerifyAbhaActivity.this, AadhaarVerification.class);
                    startActivity(intent);
                } else {
                    serviceCallToken();
                }
            }
        });


    }

    private void serviceCallToken(){
        try{
            // When offline, no request is built and only a dialog appears, leaving TokenPojo as it
            // was.
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://203.0.113.10:8080/abha_api");
                uploadObject.setMethordName("/abha_sessions");
                uploadObject.setTasktype(TaskType.ABHA_SESSIONS);
                JSONObject json = new JSONObject();
                try {
                    json.put("appId", "YOUR_APP_ID");
                    System.out.println(json.toString());
                    // The request body is the AES-encrypted JSON string, not the JSON object
                    // itself.
                    uploadObject.setParam(aesCryptoP.encrypt(json.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                // Runs asynchronously; the reply arrives in onTaskCompleted tagged ABHA_SESSIONS,
                // which is how this activity tells it apart from other task types.
                new Generic_Async_Post(VerifyAbhaActivity.this, this,TaskType.ABHA_SESSIONS).execute(uploadObject);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        }catch(Exception e){
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }


    @Override
    public void onTaskCompleted(ResponsePojoGet res, TaskType taskType) throws Exception {


        // Only session replies are handled; any other task type reaching this listener is ignored.
        if (TaskType.ABHA_SESSIONS ==taskType) {
            System.out.println(res.toString());
            // The response code is compared as text, so only the string "200" counts as success;
            // any other code shows the raw response body.
            if (res.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponseAbha(res.getResponse());
                if (response.getStatus().equalsIgnoreCase("OK")) {
                    // Clearing first drops any token left from an earlier session before the
                    // reply's data is parsed in; the prints below then read the type and expiry
                    // back from the singleton.
                    TokenPojo.clear();
                    JsonParse.parseTokenResponse(response.getData());
                    System.out.println(TokenPojo.getInstance().getTokenType());
                    System.out.println(TokenPojo.getInstance().getExpiresIn());
                } else {
                    // On a non-OK status the data field is shown as the message and the token is
                    // cleared, so the buttons fall back to requesting a new one.
                    CD.showDialog(this, response.getData());
                    TokenPojo.clear();
                }
            } else {
                CD.showDialog(this, "Error: " + res.getResponse());
                TokenPojo.clear();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onResume right after onCreate on first start, so two session requests are
        // sent then; each later return to this screen, such as from a verification screen, fetches
        // a fresh token too.
        serviceCallToken();
    }
}
