/*
 * Runs a two-step Aadhaar-based lookup of an ABHA account. On start it requests the server's
 * public key and algorithm and stores them in the TokenPojo singleton. The user then sends an
 * Aadhaar number to get an OTP, and sends the OTP back with the returned transaction id. Every
 * request body is a JSON object encrypted whole with AESCryptoP, and sensitive fields are first
 * encrypted with AbhaCrypto. All replies arrive in onTaskCompleted, which branches on TaskType.
 * The calls must run in order: public key, then OTP request, then OTP verify.
 */
package com.zalvitia.hp.origami.activities.abha.activity.verification;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.abha.modal.ABHAProfile;
import com.zalvitia.hp.origami.activities.abha.modal.AbhaVerificationResponseAadhaarOTPVerify;
import com.zalvitia.hp.origami.activities.abha.modal.AbhaVerificationResponseAadhaarOtp;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaTokens;
import com.zalvitia.hp.origami.activities.abha.modal.PublicKey;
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

/**
 * The activity passes itself to Generic_Async_Post, and onTaskCompleted handles the three task
 * types it starts.
 */
public class AadhaarVerification extends AppCompatActivity implements AsyncTaskListenerObject {

    EditText etAadhaarNumber,etOtp;

    CustomDialog CD = new CustomDialog();
    
    Button btnVerifyOtp,btnGetOtp;

    LinearLayout otp_layout;

    /**
     * Stays null until a successful VERIFY_BY_AADHAAR_GET_OTP reply sets it. It is sent unchanged
     * with the OTP, so verifying before an OTP was issued sends a null transactionId.
     */
    String transactionId = null;

    AESCryptoP aesCryptoP = new AESCryptoP();

    /**
     * These two hold the last parsed reply for each OTP step and are replaced on every new
     * response.
     */
    AbhaVerificationResponseAadhaarOtp abhaVerificationResponseAadhaarOtp = null;

    AbhaVerificationResponseAadhaarOTPVerify abhaVerificationResponseAadhaarOTPVerify = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_aadhaar_verification);
        etAadhaarNumber = findViewById(R.id.etAadhaarNumber);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        btnGetOtp = findViewById(R.id.btnGetOtp);
        etOtp = findViewById(R.id.etOtp);
        otp_layout = findViewById(R.id.otp_layout);
        // The OTP input stays hidden until the server reports that an OTP was sent.
        otp_layout.setVisibility(View.GONE);
        // Starts the public-key request at once, so the key and algorithm are usually in TokenPojo
        // before the user can press Get OTP. The Aadhaar and OTP encryption below reads them from
        // there.
        serviceCallGetOtp();
        btnGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aadhaarNumber = etAadhaarNumber.getText().toString().trim();
                // Only the trimmed length is checked, so any 12 characters pass. For example, "
                // 123456789012 " trims to 12 characters and is sent. trim() never returns null, so
                // the null test is always true.
                if (aadhaarNumber != null && aadhaarNumber.length() == 12) {
                    serviceCallVerifyAadhaar(aadhaarNumber);
                } else {
                    CD.showDialog(AadhaarVerification.this, "Please Enter valid 12 Digit Aadhaar Number");
                }
            }
        });
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = etOtp.getText().toString().trim();
                // Only an empty input is rejected here. The OTP length and format are left to the
                // server.
                if (otp != null && !otp.isEmpty()) {
                    serviceCallVerifyAbhaAddressAadhaarOTP(otp);
                } else {
                    CD.showDialog(AadhaarVerification.this, "Please Enter OTP");
                }
            }
        });
    }


    /**
     * Despite the name, this sends the ABHA_PUBLIC_KEY request. The reply fills TokenPojo's public
     * key and algorithm in onTaskCompleted.
     */
    private void serviceCallGetOtp() {
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://192.168.29.79:8080/abha_api");
                uploadObject.setMethordName("/abha_public_key");
                uploadObject.setTasktype(TaskType.ABHA_PUBLIC_KEY);
                JSONObject postData = new JSONObject();

                try {
                    postData.put("appId", "APP_ID_PLACEHOLDER");
                    postData.put("access_token",TokenPojo.getInstance().getAccessToken());
                    // The whole JSON body, including the access token, is encrypted as one string
                    // before it is set as the request param.
                    uploadObject.setParam(aesCryptoP.encrypt(postData.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                Generic_Async_Post genericAsyncPost = new Generic_Async_Post(this, this, TaskType.ABHA_PUBLIC_KEY);
                genericAsyncPost.execute(uploadObject);

            } else {
                CD.showDialog(AadhaarVerification.this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            CD.showDialog(AadhaarVerification.this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }


    private void serviceCallVerifyAadhaar(String aadhaarNumber) {
        try {
            // Encryption happens before the online check, so an AbhaCrypto failure lands in the
            // outer catch and no request is sent. The result depends on the key and algorithm
            // stored by the public-key reply.
            String encryptedAadhaarNumber = AbhaCrypto.encrypt(aadhaarNumber, TokenPojo.getInstance().getPublicKey(),TokenPojo.getInstance().getMethrdAlgo());
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://192.168.29.79:8080/abha_api");
                uploadObject.setMethordName("/verify_by_aadhaar_get_otp");
                uploadObject.setTasktype(TaskType.VERIFY_BY_AADHAAR_GET_OTP);
                JSONObject postData = new JSONObject();

                try {
                    postData.put("appId", "APP_ID_PLACEHOLDER");
                    postData.put("access_token", TokenPojo.getInstance().getAccessToken());
                    // The Aadhaar number is encrypted twice: first on its own with the server key,
                    // then again inside the AES-encrypted body.
                    postData.put("aadhaar_number", encryptedAadhaarNumber);
                    uploadObject.setParam(aesCryptoP.encrypt(postData.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                // The same TaskType is given to the upload object and to the async task, so the
                // reply is routed to the matching branch in onTaskCompleted.
                Generic_Async_Post genericAsyncPost = new Generic_Async_Post(this, this, TaskType.VERIFY_BY_AADHAAR_GET_OTP);
                genericAsyncPost.execute(uploadObject);

            } else {
                CD.showDialog(AadhaarVerification.this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }

    /**
     * Sends the encrypted OTP together with the transactionId from the earlier get-OTP reply. Both
     * must come from the same session for the server to match them.
     */
    private void serviceCallVerifyAbhaAddressAadhaarOTP(String opt) {
        try {
            String encryptedOtp = AbhaCrypto.encrypt(opt, TokenPojo.getInstance().getPublicKey(),TokenPojo.getInstance().getMethrdAlgo());
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://192.168.29.79:8080/abha_api");
                uploadObject.setMethordName("/verify_by_aadhaar_verify_otp");
                uploadObject.setTasktype(TaskType.VERIFY_BY_AADHAAR_VERIFY_OTP);
                JSONObject postData = new JSONObject();

                try {
                    postData.put("appId", "APP_ID_PLACEHOLDER");
                    postData.put("access_token", TokenPojo.getInstance().getAccessToken());
                    postData.put("otp", encryptedOtp);
                    // JSONObject.put with a null value removes the key, so if no OTP was issued
                    // the body carries no transactionId at all.
                    postData.put("transactionId", transactionId);
                    uploadObject.setParam(aesCryptoP.encrypt(postData.toString()));

                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                Generic_Async_Post genericAsyncPost = new Generic_Async_Post(this, this, TaskType.VERIFY_BY_AADHAAR_VERIFY_OTP);
                genericAsyncPost.execute(uploadObject);

            } else {
                CD.showDialog(AadhaarVerification.this, "Internet not Available. Please Connect to Internet and try again.");
            }

        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }


    @Override
    public void onTaskCompleted(ResponsePojoGet responseResult, TaskType taskType) throws Exception {
        // The three branches use separate if statements rather than else-if. Since taskType equals
        // at most one constant, only one branch runs per call.
        if (TaskType.VERIFY_BY_AADHAAR_GET_OTP == taskType) {
            System.out.println(responseResult.toString());
            // The response code is compared as text. HTTP_OK is 200, so only the string "200"
            // (case ignored) counts as success. Any other code shows the raw response body.
            if (responseResult.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponseAbha(responseResult.getResponse());
                // A 200 reply is unwrapped into a status and a data string. Only status "OK" (any
                // case) is parsed further; otherwise the server's message is shown.
                if (successResponse.getStatus().equalsIgnoreCase("OK")) {
                    abhaVerificationResponseAadhaarOtp = JsonParse.parseAbhaVerificationResponse(successResponse.getData());
                    if (abhaVerificationResponseAadhaarOtp.isSuccess()) {
                        otp_layout.setVisibility(View.VISIBLE);
                        // Saves the transaction id for the verify step and reveals the OTP field.
                        // A failed attempt hides the field again, so a retry starts over.
                        transactionId = abhaVerificationResponseAadhaarOtp.getTxnId();
                        CD.showDialog(AadhaarVerification.this, abhaVerificationResponseAadhaarOtp.getMessage());
                    } else {
                        otp_layout.setVisibility(View.GONE);
                        CD.showDialog(AadhaarVerification.this, abhaVerificationResponseAadhaarOtp.getMessage());
                    }
                }else {
                    otp_layout.setVisibility(View.GONE);
                    CD.showDialog(AadhaarVerification.this, successResponse.getMessage());
                }
            }else {
                otp_layout.setVisibility(View.GONE);
                CD.showDialog(AadhaarVerification.this, "Error: " + responseResult.getResponse());
            }
        } if (TaskType.VERIFY_BY_AADHAAR_VERIFY_OTP == taskType){
            System.out.println(responseResult.toString());
            if (responseResult.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponseAbha(responseResult.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase("OK")) {
                    abhaVerificationResponseAadhaarOTPVerify = JsonParse.parseVerifyOTPAadhaarAbhaVerification(successResponse.getData());
                    if (abhaVerificationResponseAadhaarOTPVerify.isSuccess()) {
                        CD.showDialog(this, abhaVerificationResponseAadhaarOTPVerify.getMessage());
                        // Exactly one account is required to open the profile. With two or more, a
                        // message asks the user to choose but no selection is offered here. With
                        // none, a not-found message is shown. The success message is shown first,
                        // so two dialogs can appear.
                        if (abhaVerificationResponseAadhaarOTPVerify.getAccounts().size() > 1) {
                            CD.showDialog(this, "Multiple Accounts Found. Please Select the Account to View the Details.");
                        } else if (abhaVerificationResponseAadhaarOTPVerify.getAccounts().isEmpty()) {
                            CD.showDialog(this, "No ABHA account found.");
                        } else {
                            CreateAbhaResponse createAbhaResponse = new CreateAbhaResponse();
                            // Safe to read index 0 here, because this branch is only reached when
                            // the accounts list has exactly one entry.
                            createAbhaResponse = convertToAbhaResponse(abhaVerificationResponseAadhaarOTPVerify);
                            CD.showDialogGoToAbhaProfile(this, abhaVerificationResponseAadhaarOTPVerify.getMessage(),createAbhaResponse,null);
                        }
                    } else {
                        CD.showDialog(this, abhaVerificationResponseAadhaarOTPVerify.getMessage());
                    }
                } else {
                    CD.showDialog(this, successResponse.getMessage());
                }
            }else {
                CD.showDialog(AadhaarVerification.this, "Error: " + responseResult.getResponse());
            }
        } if(TaskType.ABHA_PUBLIC_KEY == taskType){
            System.out.println(responseResult.toString());
            if (responseResult.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponseAbha(responseResult.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase("OK")) {
                    Log.e("Response.getData is: ",successResponse.getData());
                    System.out.println(successResponse.getData());
                    // The key and algorithm are stored only when a public key is present.
                    // Otherwise the raw data string is shown, and TokenPojo keeps its previous
                    // values.
                    PublicKey publicKeydetails = JsonParse.parsePublicKey(successResponse.getData());
                    if (publicKeydetails.getPublicKey() != null) {
                        TokenPojo.getInstance().setPublicKey(publicKeydetails.getPublicKey());
                        TokenPojo.getInstance().setMethrdAlgo(publicKeydetails.getEncryptionAlgorithm());
                        System.out.println(TokenPojo.getInstance().getMethrdAlgo());
                        System.out.println(TokenPojo.getInstance().getPublicKey());
                    } else {
                        CD.showDialog(this, successResponse.getData());
                    }
                }else {
                    CD.showDialog(this, successResponse.getMessage());
                }
            }else {
                CD.showDialog(this, "Error: " + responseResult.getResponse());
            }
        }
    }

    /**
     * Builds the object passed to the ABHA profile dialog. The tokens and expiry times come from
     * the verify reply, and the profile fields come from the first account only. Expiry values are
     * turned into strings with String.valueOf; for example, an expiresIn of 1800 becomes "1800".
     * The account name goes into the first-name field unchanged, without being split.
     */
    private CreateAbhaResponse convertToAbhaResponse(AbhaVerificationResponseAadhaarOTPVerify abhaVerificationResponseAadhaarOTPVerify) {
        CreateAbhaResponse createAbhaResponse =  new CreateAbhaResponse();
        CreateAbhaTokens createAbhaTokens = new CreateAbhaTokens();
        createAbhaTokens.setToken(abhaVerificationResponseAadhaarOTPVerify.getToken());
        createAbhaTokens.setRefreshToken(abhaVerificationResponseAadhaarOTPVerify.getRefreshToken());
        createAbhaTokens.setExpiresIn(String.valueOf(abhaVerificationResponseAadhaarOTPVerify.getExpiresIn()));
        createAbhaTokens.setRefreshExpiresIn(String.valueOf(abhaVerificationResponseAadhaarOTPVerify.getRefreshExpiresIn()));

        createAbhaResponse.setCreateAbhaTokens(createAbhaTokens);

        ABHAProfile abhaProfile = new ABHAProfile();
        abhaProfile.setAbhaNumber(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getABHANumber());
        abhaProfile.setFirstName(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getName());
        abhaProfile.setAbhaStatus(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getStatus());
        abhaProfile.setPhoto(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getProfilePhoto());

        createAbhaResponse.setAbhaProfile(abhaProfile);
        return createAbhaResponse;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
