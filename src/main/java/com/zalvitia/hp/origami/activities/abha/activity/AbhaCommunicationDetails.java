/*
 * Collects an optional email for a newly created ABHA account, asks the backend to send a
 * verification for it and then moves on to AbhaAddress. onCreate reads the "aadhaar" and
 * "abha_data" extras through getIntentData. Skip and a successful verification both start
 * AbhaAddress with every extra of the incoming intent copied, so the next screen gets the same
 * data. Verify checks the email locally, encrypts it with the public key and algorithm in
 * TokenPojo, puts it in a JSON body with the access token and the creation token, encrypts that
 * body with AESCryptoP and posts it, and the reply comes back to onTaskCompleted.
 */
package com.zalvitia.hp.origami.activities.abha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.abha.modal.EmailVerificationResponse;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;
import com.zalvitia.hp.origami.activities.abha.security.AESCryptoP;
import com.zalvitia.hp.origami.activities.abha.security.AbhaCrypto;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.JsonParse;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AbhaCommunicationDetails extends AppCompatActivity implements AsyncTaskListenerObject {
    Button btnProceed;
    Button btnSkip,btnVerifyEmail;
    CreateAbhaResponse createAbhaResponse;
    EditText etEmail;
    CustomDialog CD = new CustomDialog();
    String encryptedAadhaar = null;
    String aadhaar_ = null;
    AESCryptoP aesCryptoP = new AESCryptoP();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_communication);
        btnSkip = findViewById(R.id.btnSkip);
        btnVerifyEmail = findViewById(R.id.btnVerifyEmail);
        etEmail = findViewById(R.id.etEmail);
        // Must run here, before any click, because serviceCallVerifyEmail reads createAbhaResponse
        // for its header token.
        getIntentData();
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AbhaCommunicationDetails.this, AbhaAddress.class);
                // Copies all extras, including "aadhaar" and "abha_data", which AbhaAddress reads
                // in its own onCreate.
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        });
        btnVerifyEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etEmail.getText().toString().trim();
                // The empty check comes first so a blank field gets "required" rather than
                // "invalid"; both failures mark the field, focus it and show a dialog.
                if (email.isEmpty()) {
                    etEmail.setError("Email is required");
                    etEmail.requestFocus();
                    CD.showDialog(AbhaCommunicationDetails.this, "Email is required");
                    return;
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    etEmail.setError("Enter valid email");
                    etEmail.requestFocus();
                    CD.showDialog(AbhaCommunicationDetails.this, "Enter valid email");
                    return;
                }
                serviceCallVerifyEmail(email);
            }
        });
    }

    private void serviceCallVerifyEmail(String email) {
        try {
            // The email is encrypted on its own with the public key before the body is built, and
            // the whole body is encrypted again below.
            String encryptedEmail = AbhaCrypto.encrypt(email,TokenPojo.getInstance().getPublicKey(),
                    TokenPojo.getInstance().getMethrdAlgo());
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject u = new UploadObject();
                u.setUrl("https://192.168.29.79:8080/abha_api");
                u.setMethordName("/request_email_verification");
                u.setTasktype(TaskType.REQUEST_EMAIL_VERIFICATION);

                JSONObject j = new JSONObject();
                try {
                    j.put("appId","YOUR_APP_ID");
                    j.put("access_token",TokenPojo.getInstance().getAccessToken());
                    j.put("email_address",encryptedEmail);
                    // A null createAbhaResponse or token object throws here and is handled by the
                    // catch below.
                    j.put("header_token",createAbhaResponse.getCreateAbhaTokens().getToken());
                    u.setParam(aesCryptoP.encrypt(j.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                    CD.showDialog(this, "Something Bad happened . Please go back and try again.");
                    return;
                }
                new Generic_Async_Post(this, this, TaskType.REQUEST_EMAIL_VERIFICATION).execute(u);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }
    /**
     * If there is no intent, both fields stay null.
     */
    private void getIntentData() {
        Intent i=getIntent();
        if(i!=null){
            aadhaar_=i.getStringExtra("aadhaar");
            createAbhaResponse=(CreateAbhaResponse) getIntent().getSerializableExtra("abha_data");
        }
    }
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        if(TaskType.REQUEST_EMAIL_VERIFICATION==taskType)
        {
            System.out.println(result.toString());
            if(result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse success = JsonParse.getSuccessResponseAbha(result.getResponse());
                if (success.getStatus().equalsIgnoreCase("OK")) {
                    EmailVerificationResponse verificationResponse=JsonParse.parseEmailVerificationResponse(success.getData());
                    // A null or empty transaction id counts as failure and only the server message
                    // is shown; the user stays on this screen.
                    if(verificationResponse.getTxnId()!=null && !verificationResponse.getTxnId().isEmpty()) {
                        Toast.makeText(this, verificationResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(AbhaCommunicationDetails.this, AbhaAddress.class);
                        // Forwards the same extras as Skip, so AbhaAddress starts the same way on
                        // either path.
                        intent.putExtras(getIntent());
                        startActivity(intent);
                    }
                    else{
                        CD.showDialog(this,verificationResponse.getMessage());
                    }
                }
                else{
                    CD.showDialog(this, success.getMessage());
                }

            }
            else{
                CD.showDialog(this,"Error: " + result.getResponse());

            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
