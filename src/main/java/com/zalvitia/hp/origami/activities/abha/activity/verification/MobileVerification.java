/*
 * Lets a user find an ABHA account by mobile number through three asynchronous exchanges with a
 * backend: fetch a public key on start, request an OTP for the typed number, then submit that OTP.
 * Each request builds a JSON body with the app id and the access token from the TokenPojo
 * singleton, AES-encrypts the whole body with aesCryptoP, and posts it through Generic_Async_Post
 * tagged with a TaskType. Every reply comes back to onTaskCompleted, which branches on that tag.
 * The key reply stores the public key and algorithm in TokenPojo for the two OTP calls to use, and
 * the OTP reply stores transactionId for the verify call, so the steps only work in that order.
 */
package com.zalvitia.hp.origami.activities.abha.activity.verification;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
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

public class MobileVerification extends AppCompatActivity implements AsyncTaskListenerObject {

    /**
     * Every message in this screen, whether a validation prompt, a network error or a server
     * message, is shown through this one dialog helper.
     */
    CustomDialog CD = new CustomDialog();
    EditText etMobileNumber;
    Button btnVerifyOtp;
    Button btnGetOtp;
    EditText etOtp;
    /**
     * Stays null until a get-OTP reply reports success. The verify request sends whatever value is
     * held at the moment of the click.
     */
    String transactionId = null;
    /**
     * Encrypts the full serialized request body for all three requests. This is a separate layer
     * from the public-key encryption applied to the mobile number and the OTP.
     */
    AESCryptoP aesCryptoP = new AESCryptoP();
    LinearLayout otp_layout;
    /**
     * Holds the last parsed get-OTP reply. It is replaced on each successful response and is only
     * read inside the handler that sets it.
     */
    AbhaVerificationResponseAadhaarOtp abhaVerificationResponseAadhaarOtp = null;
    /**
     * Holds the last parsed verify reply. convertToAbhaResponse reads its tokens and its first
     * account.
     */
    AbhaVerificationResponseAadhaarOTPVerify abhaVerificationResponseAadhaarOTPVerify = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_mobile_verify);
        etMobileNumber = findViewById(R.id.etMobileNumber);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        btnGetOtp = findViewById(R.id.btnGetOtp);
        etOtp = findViewById(R.id.etOtp);
        otp_layout = findViewById(R.id.otp_layout);
        // The OTP entry row stays hidden until the server confirms that an OTP was sent.
        otp_layout.setVisibility(LinearLayout.GONE);

        // Starts the key request on every creation of the activity. The call is asynchronous, so
        // the buttons are active before the key arrives in TokenPojo.
        serviceCallGetOtp(); // Get the Public Key for the Aadhaar Verification
        btnGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNumber = etMobileNumber.getText().toString().trim();
                // The value is trimmed first, so it must be exactly 10 characters once surrounding
                // spaces are removed. Only the length is checked here. For example, " 98765 43210
                // " trims to 11 characters and is rejected.
                if(mobileNumber != null && mobileNumber.length() == 10){
                    serviceCallVerifyMobile(mobileNumber);
                }else{
                    CD.showDialog(MobileVerification.this, "Please Enter valid 10 Digit Mobile Number");
                    return;
                }
            }
        });
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String opt = etOtp.getText().toString().trim();
                // Any length other than 6 after trimming, including an empty field, shows the OTP
                // prompt instead of sending a request.
                if(opt !=null && opt.length()==6){
                    serviceCallVerifyMobileOTP(opt);
                }else {
                    CD.showDialog(MobileVerification.this , "Please Enter OTP");
                    return;
                }
            }
        });
    }

    /**
     * Builds and posts the public-key request. It needs only the app id and the access token; no
     * user input is involved.
     */
    private void serviceCallGetOtp() {
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://203.0.113.10:8080/abha_api");
                uploadObject.setMethordName("/abha_public_key");
                uploadObject.setTasktype(TaskType.ABHA_PUBLIC_KEY);
                JSONObject uploadJsonObj = new JSONObject();
                try {
                    uploadJsonObj.put("appId", "YOUR_APP_ID");
                    uploadJsonObj.put("access_token",TokenPojo.getInstance().getAccessToken());
                    // If building the JSON or encrypting it throws, the exception is only logged,
                    // and the post below still runs with the upload object as it stands.
                    uploadObject.setParam(aesCryptoP.encrypt(uploadJsonObj.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                // The activity is passed twice: once as the context and once as the listener, so
                // the reply lands in onTaskCompleted under ABHA_PUBLIC_KEY.
                Generic_Async_Post postData = new Generic_Async_Post(this, this, TaskType.ABHA_PUBLIC_KEY);
                postData.execute(uploadObject);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            // The outer catch covers failures in the connectivity check and in starting the task.
            // Any such failure ends with this dialog and no request is sent.
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /**
     * Encrypts the mobile number with the server's public key, wraps it in the AES-encrypted body,
     * and asks the backend to send an OTP.
     */
    private void serviceCallVerifyMobile(String mobileNumber) {
        String encryptedAadhaarNumber = null;
        try {
            // Runs before the connectivity check, using the key and algorithm name stored by the
            // public-key reply. If it throws, the outer catch shows the go-back dialog and nothing
            // is posted.
            encryptedAadhaarNumber = AbhaCrypto.encrypt(mobileNumber, TokenPojo.getInstance().getPublicKey(), TokenPojo.getInstance().getMethrdAlgo());
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://203.0.113.10:8080/abha_api");
                uploadObject.setMethordName("/verify_by_mobile_get_otp");
                uploadObject.setTasktype(TaskType.VERIFY_BY_MOBILE_GET_OTP);
                JSONObject uploadJsonObj = new JSONObject();
                try {
                    uploadJsonObj.put("appId", "YOUR_APP_ID");
                    uploadJsonObj.put("access_token",TokenPojo.getInstance().getAccessToken());
                    // The number is encrypted twice: first with the public key for this field,
                    // then again with AES as part of the whole body.
                    uploadJsonObj.put("mobile_number",encryptedAadhaarNumber);
                    uploadObject.setParam(aesCryptoP.encrypt(uploadJsonObj.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                Generic_Async_Post postData = new Generic_Async_Post(this, this, TaskType.VERIFY_BY_MOBILE_GET_OTP);
                postData.execute(uploadObject);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }

    }

    /**
     * Sends the typed OTP with the stored transactionId, so the backend can match it to the
     * earlier get-OTP request.
     */
    private void serviceCallVerifyMobileOTP(String opt) {
        String encryptedOtp = null;
        try {
            // The OTP gets the same public-key encryption as the mobile number, before the
            // connectivity check.
            encryptedOtp = AbhaCrypto.encrypt(opt, TokenPojo.getInstance().getPublicKey(), TokenPojo.getInstance().getMethrdAlgo());
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://203.0.113.10:8080/abha_api");
                uploadObject.setMethordName("/verify_by_mobile_verify_otp");
                uploadObject.setTasktype(TaskType.VERIFY_BY_MOBILE_VERIFY_OTP);
                JSONObject uploadJsonObj = new JSONObject();
                try {
                    uploadJsonObj.put("appId", "YOUR_APP_ID");
                    uploadJsonObj.put("access_token",TokenPojo.getInstance().getAccessToken());
                    uploadJsonObj.put("otp",encryptedOtp);
                    uploadJsonObj.put("transactionId",transactionId);
                    uploadObject.setParam(aesCryptoP.encrypt(uploadJsonObj.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                Generic_Async_Post postData = new Generic_Async_Post(this, this, TaskType.VERIFY_BY_MOBILE_VERIFY_OTP);
                postData.execute(uploadObject);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }

    }

    /**
     * Three independent checks on taskType, each with the same three levels: the HTTP code, then
     * the envelope status, then the inner success flag. At each level, a failure shows the message
     * from that level.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        if (TaskType.VERIFY_BY_MOBILE_GET_OTP == taskType) {
            System.out.println(result.toString());
            // The response code is held as a string, so it is compared with "200" built from
            // HTTP_OK, ignoring case.
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse Response = JsonParse.getSuccessResponseAbha(result.getResponse());
                if (Response.getStatus().equalsIgnoreCase("OK")) {
                    abhaVerificationResponseAadhaarOtp = JsonParse.parseAbhaVerificationResponse(Response.getData());
                    if (abhaVerificationResponseAadhaarOtp.isSuccess()) {
                        otp_layout.setVisibility(LinearLayout.VISIBLE);
                        // Saved only on success. A later failed get-OTP reply hides the row but
                        // leaves the previous transactionId in place.
                        transactionId = abhaVerificationResponseAadhaarOtp.getTxnId();
                        CD.showDialog(MobileVerification.this, abhaVerificationResponseAadhaarOtp.getMessage());

                    } else {
                        // Any failed get-OTP outcome hides the OTP row again, including a non-200
                        // code or a non-OK status.
                        otp_layout.setVisibility(LinearLayout.GONE);
                        CD.showDialog(MobileVerification.this, abhaVerificationResponseAadhaarOtp.getMessage());
                    }
                } else {
                    otp_layout.setVisibility(LinearLayout.GONE);
                    CD.showDialog(MobileVerification.this, Response.getMessage());
                }
            } else {
                otp_layout.setVisibility(LinearLayout.GONE);
                CD.showDialog(MobileVerification.this, "Error: " + result.getResponse());
            }
        }
        if (TaskType.VERIFY_BY_MOBILE_VERIFY_OTP == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse Response = JsonParse.getSuccessResponseAbha(result.getResponse());
                if (Response.getStatus().equalsIgnoreCase("OK")) {
                    abhaVerificationResponseAadhaarOTPVerify = JsonParse.parseVerifyOTPAadhaarAbhaVerification(Response.getData());
                    if (abhaVerificationResponseAadhaarOTPVerify.isSuccess()) {
                        // The success message is shown first, then a second dialog chosen by the
                        // account count.
                        CD.showDialog(MobileVerification.this, abhaVerificationResponseAadhaarOTPVerify.getMessage());
                        // More than one account only shows a message and offers no selection here;
                        // zero accounts shows the not-found message. With exactly one account, its
                        // details are converted and the profile dialog opens.
                        if (abhaVerificationResponseAadhaarOTPVerify.getAccounts().size() > 1) {
                            CD.showDialog(MobileVerification.this, "Multiple Accounts Found. Please Select the Account to View the Details.");
                        } else if (abhaVerificationResponseAadhaarOTPVerify.getAccounts().isEmpty()) {
                            CD.showDialog(MobileVerification.this, "No ABHA account found.");
                        } else {
                            CreateAbhaResponse createAbhaResponse = new CreateAbhaResponse();
                            // The object created on the line above is replaced by the converted
                            // result.
                            createAbhaResponse = convertToAbhaResponse(abhaVerificationResponseAadhaarOTPVerify);
                            CD.showDialogGoToAbhaProfile(MobileVerification.this, abhaVerificationResponseAadhaarOTPVerify.getMessage(), createAbhaResponse, null);
                        }
                    } else {
                        CD.showDialog(MobileVerification.this, abhaVerificationResponseAadhaarOTPVerify.getMessage());
                    }
                } else {
                    CD.showDialog(MobileVerification.this, Response.getMessage());
                }
            } else {
                CD.showDialog(MobileVerification.this, "Error: " + result.getResponse());
            }
        }
        if (TaskType.ABHA_PUBLIC_KEY == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse Response = JsonParse.getSuccessResponseAbha(result.getResponse());
                if (Response.getStatus().equalsIgnoreCase("OK")) {
                    Log.e("Response.getData is: ", Response.getData());
                    System.out.println(Response.getData());
                    PublicKey publicKeydetails = JsonParse.parsePublicKey(Response.getData());
                    // The key and algorithm are stored only when a key is present. Otherwise the
                    // raw data string is shown, and the stored values stay as they were.
                    if (publicKeydetails.getPublicKey() != null) {
                        TokenPojo.getInstance().setPublicKey(publicKeydetails.getPublicKey());
                        TokenPojo.getInstance().setMethrdAlgo(publicKeydetails.getEncryptionAlgorithm());
                        System.out.println(TokenPojo.getInstance().getMethrdAlgo());
                        System.out.println(TokenPojo.getInstance().getPublicKey());
                    } else {
                        CD.showDialog(MobileVerification.this, Response.getData());
                    }
                } else {
                    CD.showDialog(MobileVerification.this, Response.getMessage());
                }
            } else {
                CD.showDialog(MobileVerification.this, "Error: " + result.getResponse());
            }
        }
    }

    /**
     * Repackages the verify reply into the shape the profile dialog takes. Tokens and expiry times
     * go into CreateAbhaTokens, and the first account goes into ABHAProfile. Expiry numbers become
     * strings through String.valueOf, so 1800 becomes "1800".
     */
    private CreateAbhaResponse convertToAbhaResponse(AbhaVerificationResponseAadhaarOTPVerify abhaVerificationResponseAadhaarOTPVerify) {

        CreateAbhaResponse createAbhaResponse = new CreateAbhaResponse();
        CreateAbhaTokens createAbhaTokens = new CreateAbhaTokens();
        createAbhaTokens.setToken(abhaVerificationResponseAadhaarOTPVerify.getToken());
        createAbhaTokens.setRefreshToken(abhaVerificationResponseAadhaarOTPVerify.getRefreshToken());
        createAbhaTokens.setExpiresIn(String.valueOf(abhaVerificationResponseAadhaarOTPVerify.getExpiresIn()));
        createAbhaTokens.setRefreshExpiresIn(String.valueOf(abhaVerificationResponseAadhaarOTPVerify.getRefreshExpiresIn()));
        createAbhaResponse.setCreateAbhaTokens(createAbhaTokens);

        ABHAProfile abhaProfile = new ABHAProfile();
        // The caller reaches this only when the list holds exactly one account, so index 0 is that
        // account.
        abhaProfile.setAbhaNumber(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getABHANumber());
        // The account's whole name goes into the first-name field; no other name parts are set.
        abhaProfile.setFirstName(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getName());
        abhaProfile.setAbhaStatus(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getStatus());
        abhaProfile.setPhoto(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getProfilePhoto());
        createAbhaResponse.setAbhaProfile(abhaProfile);
        return createAbhaResponse;
    }


    /**
     * Only calls super, so returning to the screen does not fetch the key again or reset the OTP
     * row.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
