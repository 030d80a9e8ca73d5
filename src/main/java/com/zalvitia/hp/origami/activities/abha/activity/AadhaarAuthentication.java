/*
 * Runs the second step of ABHA creation. Validate posts the Aadhaar OTP together with the typed
 * mobile. Every request goes through call, which encrypts an OTP or mobile value with the ABHA
 * public key, wraps the whole body with AES and posts it. onTaskCompleted then branches on the
 * task type. If the created profile's mobile differs from the typed one, the screen switches to a
 * mobile verification layout, sends an OTP to that mobile and waits for it. On success, or when
 * the mobiles already match, the communication details screen opens and this one finishes.
 */
package com.zalvitia.hp.origami.activities.abha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.abha.modal.OTPPojo;
import com.zalvitia.hp.origami.activities.abha.modal.PreferredAddressResponse;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;
import com.zalvitia.hp.origami.activities.abha.security.AESCryptoP;
import com.zalvitia.hp.origami.activities.abha.security.AbhaCrypto;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.Econstants;
import com.zalvitia.hp.origami.utilities.JsonParse;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Second step of creating an ABHA: the OTP sent to the Aadhaar-linked mobile and the mobile number
 * for the ABHA create it. When that mobile is not the Aadhaar-linked one, it is verified by an OTP
 * of its own first. Then the communication details screen opens with the new ABHA.
 */
public class AadhaarAuthentication extends AppCompatActivity implements AsyncTaskListenerObject {
    private final CustomDialog CD = new CustomDialog();
    private final AESCryptoP aesCryptoP = new AESCryptoP();
    private String aadhaar, encryptedAadhaar, mobile;
    private CreateAbhaResponse abhaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_aadhaar_authentication);
        aadhaar = getIntent().getStringExtra("aadhaar");
        // The Aadhaar number arrives already encrypted, and resend posts it as is, since call
        // encrypts only otp and mobile values.
        encryptedAadhaar = getIntent().getStringExtra("encryptedAadhaar");
        ((TextView) findViewById(R.id.tvOtpInfo)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.tvResend).setOnClickListener(v -> call(Econstants.abhaGetOtp, TaskType.ABHA_GET_OTP, "aadhaar", encryptedAadhaar));
        findViewById(R.id.btnValidate).setOnClickListener(v -> {
            String otp = otp();
            // The mobile is read before the OTP result is checked. It is then sent with every
            // later request, including the mobile OTP steps.
            mobile = ((EditText) findViewById(R.id.etMobile)).getText().toString().trim();
            if (otp == null) return;
            // Exactly ten digits are required, so a number typed with a space or a country code
            // prefix is rejected.
            if (!mobile.matches("\\d{10}")) {
                CD.showDialog(this, "Please enter a valid 10-digit mobile number.");
                return;
            }
            call(Econstants.createAbha, TaskType.ABHA_CREATE, "otp", otp);
        });
    }

    /** The OTP typed, or null after telling the user it is empty or short. */
    private String otp() {
        String otp = ((EditText) findViewById(R.id.etOtp)).getText().toString().trim();
        // Only the length is checked, so six non-digit characters pass. The same check serves both
        // layouts, which must each have an etOtp field.
        if (otp.length() != 6) {
            CD.showDialog(this, otp.isEmpty() ? "Please enter the OTP." : "The OTP must have 6 digits.");
            return null;
        }
        return otp;
    }

    /** Posts to the ABHA service with the session, the transaction, the mobile and one value. */
    private void call(String method, TaskType taskType, String key, String value) {
        if (!AppStatus.getInstance(this).isOnline()) {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            return;
        }
        try {
            TokenPojo token = TokenPojo.getInstance();
            // Only otp and mobile values are encrypted with the public key and algorithm held by
            // TokenPojo; other values are sent as given.
            String sent = key.equals("otp") || key.equals("mobile") ? AbhaCrypto.encrypt(value, token.getPublicKey(), token.getMethrdAlgo()) : value;
            UploadObject uploadObject = new UploadObject();
            uploadObject.setUrl(Econstants.abha_url);
            uploadObject.setMethordName(method);
            uploadObject.setTasktype(taskType);
            // Before Validate the mobile is null, so a resend request carries no mobile key,
            // because org.json drops null values.
            uploadObject.setParam(aesCryptoP.encrypt(new JSONObject().put("appId", "YOUR_APP_ID")
                    .put("access_token", token.getAccessToken()).put("txnId", token.getTransactionId())
                    .put("mobile", mobile).put(key, sent).toString()));
            new Generic_Async_Post(this, this, taskType).execute(uploadObject);
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        // A non-200 response shows its raw body and stops before parsing.
        if (!result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
            CD.showDialog(this, "Error: " + result.getResponse());
            return;
        }
        SuccessResponse response = JsonParse.getSuccessResponseAbha(result.getResponse());
        if (!response.getStatus().equalsIgnoreCase("OK")) {
            CD.showDialog(this, response.getMessage());
        } else if (TaskType.ABHA_GET_OTP == taskType) {
            OTPPojo otp = JsonParse.parseOtp(response.getData());
            // The new transaction id replaces the old one in TokenPojo, so later requests refer to
            // the resent OTP.
            TokenPojo.getInstance().setTransactionId(otp.getTxnId());
            CD.showDialog(this, otp.getMessage());
        } else if (TaskType.ABHA_CREATE == taskType) {
            abhaData = JsonParse.parseCreateAbhaResponse(response.getData());
            // An exact string match against the mobile in the created profile decides whether the
            // extra verification is needed.
            if (mobile.equals(abhaData.getAbhaProfile().getMobile())) {
                openCommunicationDetails();
            } else {
                // The mobile is not the Aadhaar-linked one: it gets an OTP of its own.
                setContentView(R.layout.activity_abha_mobile_verification);
                findViewById(R.id.btnVerifyOtp).setOnClickListener(v -> {
                    String otp = otp();
                    if (otp != null) call(Econstants.mobileVerifySendOtp, TaskType.ABHA_MOBILE_UPDATE_VERIFY, "otp", otp);
                });
                // The verify button is wired before the OTP is requested; the response to this
                // request only updates the info text.
                call(Econstants.mobileUpdateSendOtp, TaskType.ABHA_MOBILE_UPDATE, "mobile", mobile);
            }
        } else if (TaskType.ABHA_MOBILE_UPDATE == taskType) {
            ((TextView) findViewById(R.id.tvOtpInfo)).setText(JsonParse.parseOtp(response.getData()).getMessage());
        } else if (TaskType.ABHA_MOBILE_UPDATE_VERIFY == taskType) {
            PreferredAddressResponse verified = JsonParse.parsePreferredAddressResponse(response.getData());
            if (verified.isSuccess()) {
                // After verification, the verified mobile is written into the profile that is
                // passed on.
                abhaData.getAbhaProfile().setMobile(mobile);
                openCommunicationDetails();
            } else {
                CD.showDialog(this, verified.getMessage());
            }
        }
    }

    private void openCommunicationDetails() {
        Intent intent = new Intent(this, AbhaCommunicationDetails.class);
        intent.putExtra("aadhaar", aadhaar);
        intent.putExtra("abha_data", abhaData);
        startActivity(intent);
        // Finishing keeps back navigation from returning to this completed step.
        finish();
    }
}
