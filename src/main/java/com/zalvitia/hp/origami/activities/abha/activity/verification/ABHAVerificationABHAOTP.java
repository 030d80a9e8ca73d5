/*
 * Verifies a user's ABHA entry by one-time password through three encrypted JSON POSTs, each
 * answered asynchronously in onTaskCompleted and told apart by task type. On start it fetches a
 * public key and algorithm name into the shared TokenPojo singleton, which also holds the access
 * token sent with every call. The entered ABHA value and later the OTP are encrypted with that
 * key, so both buttons depend on the key reply having arrived. A successful OTP request reveals
 * the OTP fields and keeps the transaction id the verify call sends back; a verify reply with
 * exactly one account becomes a CreateAbhaResponse handed to a dialog leading to the profile.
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

public class ABHAVerificationABHAOTP extends AppCompatActivity implements AsyncTaskListenerObject {

    CustomDialog CD = new CustomDialog();
    Button btnVerifyOtp;
    Button btnGetOtp;
    EditText etAbhaAddress;
    EditText etOtp;
    /**
     * Set from a successful get-OTP reply and sent with the verify call, tying the entered OTP to
     * that request; it stays null until such a reply is handled.
     */
    String transactionId = null;

    AESCryptoP aesCryptoP = new AESCryptoP();

    /**
     * Parsed replies of the get-OTP and verify-OTP calls, replaced each time a matching reply is
     * handled.
     */
    AbhaVerificationResponseAadhaarOtp abhaVerificationResponseAadhaarOtp = null;
    AbhaVerificationResponseAadhaarOTPVerify abhaVerificationResponseAadhaarOTPVerify = null;
    CreateAbhaResponse createAbhaResponse ;


    /**
     * Holds the trimmed ABHA entry from the last Get OTP press, including an empty one.
     */
    String abhaAddressSaved;
    LinearLayout otp_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_verification_abha);
        etAbhaAddress = findViewById(R.id.etAbhaAddress);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        btnGetOtp = findViewById(R.id.btnGetOtp);
        etOtp = findViewById(R.id.etOtp);
        otp_layout = findViewById(R.id.otp_layout);
        // The OTP input stays hidden until a get-OTP reply reports success, and is hidden again by
        // any failed get-OTP reply.
        otp_layout.setVisibility(View.GONE);
        // The key request starts right away because both later calls encrypt their values with the
        // key it returns.
        serviceCallGetOtp();


        btnGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means an entry of only spaces counts as empty and shows the prompt
                // instead of sending a request.
                abhaAddressSaved = etAbhaAddress.getText().toString().trim();
                if (!abhaAddressSaved.isEmpty()) {
                    serviceCallVerifyAbhaAddressAbhaOTP(abhaAddressSaved);
                }
                else {
                    CD.showDialog(ABHAVerificationABHAOTP.this, "Please Enter ABHA Address");
                }
            }
        });

        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String abhaOtp = etOtp.getText().toString().trim();
                if (!abhaOtp.isEmpty()) {
                    // Only emptiness is checked here; length and content are judged by the server
                    // reply.
                    serviceCallVerifyAbhaAddressAadhaarOTP(abhaOtp);

                } else {
                    CD.showDialog(ABHAVerificationABHAOTP.this, "Please Enter OTP");
                }

            }
        });

    }

    //Public Key call
    private void serviceCallGetOtp(){
        // Sends the app id and current access token so the server can return the public key used
        // by both encryption steps below.
        try{
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://203.0.113.10:8080/abha_api");
                uploadObject.setMethordName("/abha_public_key");
                uploadObject.setTasktype(TaskType.ABHA_PUBLIC_KEY);
                JSONObject json = new JSONObject();
                try {
                    json.put("appId", "YOUR_APP_ID");
                    json.put("access_token", TokenPojo.getInstance().getAccessToken());
                    uploadObject.setParam(aesCryptoP.encrypt(json.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }
                // The reply comes back to onTaskCompleted as ABHA_PUBLIC_KEY, where the key and
                // algorithm are stored in TokenPojo.
                new Generic_Async_Post(ABHAVerificationABHAOTP.this, this,TaskType.ABHA_PUBLIC_KEY).execute(uploadObject);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }

        }catch(Exception e){
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }

    }



    // ABHA Address Call To verity For OTPs
    private void serviceCallVerifyAbhaAddressAbhaOTP(String abhaAddressSaved) {
        try{
        // Encryption runs before the online check and inside the outer try, so if it throws, the
        // go-back dialog appears and no request is sent.
        String encryptedAbhaAddress = AbhaCrypto.encrypt(
                abhaAddressSaved,
                TokenPojo.getInstance().getPublicKey(),
                TokenPojo.getInstance().getMethrdAlgo()
        );
        if (AppStatus.getInstance(this).isOnline()) {
            UploadObject uploadObject = new UploadObject();
            uploadObject.setUrl("https://203.0.113.10:8080/abha_api");
            uploadObject.setMethordName("/abha_number_get_abha_otp");
            uploadObject.setTasktype(TaskType.VERIFY_ABHA_ADDRESS_ABHA);
            JSONObject json = new JSONObject();
            try {
                json.put("appId", "YOUR_APP_ID");
                json.put("access_token", TokenPojo.getInstance().getAccessToken());
                // The encrypted entry goes under the key abha_number; the whole body is then
                // encrypted again with AES as in the other calls.
                json.put("abha_number", encryptedAbhaAddress);
                uploadObject.setParam(aesCryptoP.encrypt(json.toString()));
            } catch (Exception e) {
                Log.e("Exception: ", e.getLocalizedMessage().toString());
                e.printStackTrace();
            }
            new Generic_Async_Post(ABHAVerificationABHAOTP.this, this,TaskType.VERIFY_ABHA_ADDRESS_ABHA).execute(uploadObject);
        } else {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
        }}
        catch (Exception e){
            // Going back returns to the screen that fetches a fresh session token on resume.
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }

    //OTP Call For Verification
    private void serviceCallVerifyAbhaAddressAadhaarOTP(String opt) {
        try{
        // Same order as the get-OTP call: the OTP is encrypted with the stored public key first,
        // so an exception there ends in the go-back dialog without a request.
        String encryptedOtp = AbhaCrypto.encrypt(
                opt,
                TokenPojo.getInstance().getPublicKey(),
                TokenPojo.getInstance().getMethrdAlgo()
        );
        if (AppStatus.getInstance(this).isOnline()) {
            UploadObject uploadObject = new UploadObject();
            uploadObject.setUrl("https://203.0.113.10:8080/abha_api");
            uploadObject.setMethordName("/abha_number_verify_abha_otp");
            uploadObject.setTasktype(TaskType.VERIFY_ABHA_ADDRESS_ABHA_OTP);
            JSONObject json = new JSONObject();
            try {
                json.put("appId", "YOUR_APP_ID");
                json.put("access_token", TokenPojo.getInstance().getAccessToken());
                json.put("otp", encryptedOtp);
                // The transaction id from the get-OTP reply ties this OTP to that request; it is
                // null if no successful get-OTP reply has been handled on this screen.
                json.put("transactionId", transactionId);
                uploadObject.setParam(aesCryptoP.encrypt(json.toString()));
            } catch (Exception e) {
                Log.e("Exception: ", e.getLocalizedMessage().toString());
                e.printStackTrace();
            }
            new Generic_Async_Post(ABHAVerificationABHAOTP.this, this,TaskType.VERIFY_ABHA_ADDRESS_ABHA_OTP).execute(uploadObject);
        } else {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
        }}
        catch (Exception e){
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }


    @Override
    public void onTaskCompleted(ResponsePojoGet res, TaskType taskType) throws Exception {

        // Three separate checks, one per task type; each reply matches exactly one, and unlisted
        // task types are ignored.
        if (TaskType.VERIFY_ABHA_ADDRESS_ABHA == taskType) {
            System.out.println(res.toString());
            // Success needs both HTTP 200, compared as the text "200", and an OK status in the
            // wrapper; every failure path below hides the OTP fields again.
            if (res.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponseAbha(res.getResponse());
                if (response.getStatus().equalsIgnoreCase("OK")) {
                    abhaVerificationResponseAadhaarOtp = JsonParse.parseAbhaVerificationResponse(response.getData());
                    // The parsed data carries its own success flag, checked separately because the
                    // wrapper can report OK while this flag is false.
                    if (abhaVerificationResponseAadhaarOtp.isSuccess()) {
                        otp_layout.setVisibility(View.VISIBLE);
                        // Each successful request overwrites transactionId, so the verify call
                        // sends the id from the latest one.
                        transactionId = abhaVerificationResponseAadhaarOtp.getTxnId();
                        CD.showDialog(this, abhaVerificationResponseAadhaarOtp.getMessage());
                    }else {
                        otp_layout.setVisibility(View.GONE);
                        CD.showDialog(this, abhaVerificationResponseAadhaarOtp.getMessage());
                    }
                } else {
                    otp_layout.setVisibility(View.GONE);
                    CD.showDialog(this, response.getMessage());
                }
            } else {
                otp_layout.setVisibility(View.GONE);
                CD.showDialog(this, "Error: " + res.getResponse());
            }
        }
        if (TaskType.VERIFY_ABHA_ADDRESS_ABHA_OTP == taskType) {
            System.out.println(res.toString());
            if (res.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponseAbha(res.getResponse());
                if (response.getStatus().equalsIgnoreCase("OK")) {
                    abhaVerificationResponseAadhaarOTPVerify = JsonParse.parseVerifyOTPAadhaarAbhaVerification(response.getData());
                    if (abhaVerificationResponseAadhaarOTPVerify.isSuccess()) {
                        CD.showDialog(this, abhaVerificationResponseAadhaarOTPVerify.getMessage());
                        // A success message is shown and then a count-based dialog; for example
                        // two accounts give the selection prompt and zero give the not-found
                        // message, and neither opens a profile.
                        if (abhaVerificationResponseAadhaarOTPVerify.getAccounts().size() > 1){
                            CD.showDialog(this, "Multiple Accounts Found. Please Select the Account to View the Details.");
                        } else if (abhaVerificationResponseAadhaarOTPVerify.getAccounts().isEmpty()) {
                            CD.showDialog(this, "No ABHA account found.");
                        } else {
                            // Only exactly one account reaches here, so the index 0 reads in
                            // convertToAbhaResponse always have an element.
                            CreateAbhaResponse signUpData = convertToAbhaResponse(abhaVerificationResponseAadhaarOTPVerify);
                            CD.showDialogGoToAbhaProfile(this, abhaVerificationResponseAadhaarOTPVerify.getMessage(), signUpData, null);
                        }
                    }else {
                        CD.showDialog(this, abhaVerificationResponseAadhaarOTPVerify.getMessage());

                    }
                } else {
                    CD.showDialog(this, response.getMessage());
                }
            } else {
                CD.showDialog(this, "Error: " + res.getResponse());
            }

        }

        // Public key reply: the key and its algorithm name are stored together and later passed as
        // a pair to AbhaCrypto.encrypt in both button calls.
        if (TaskType.ABHA_PUBLIC_KEY ==taskType) {
            System.out.println(res.toString());
            if (res.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse response = JsonParse.getSuccessResponseAbha(res.getResponse());
                if (response.getStatus().equalsIgnoreCase("OK")) {
                    Log.e("Response.getData is: ", response.getData());
                    System.out.println(response.getData());
                    PublicKey publicKeydetails = JsonParse.parsePublicKey(response.getData());
                    // A null key leaves any earlier key in TokenPojo untouched and shows the raw
                    // data string instead.
                    if (publicKeydetails.getPublicKey() != null) {
                        TokenPojo.getInstance().setPublicKey(publicKeydetails.getPublicKey());
                        TokenPojo.getInstance().setMethrdAlgo(publicKeydetails.getEncryptionAlgorithm());
                        System.out.println(TokenPojo.getInstance().getMethrdAlgo());
                        System.out.println(TokenPojo.getInstance().getPublicKey());

                    }else {
                        CD.showDialog(this, response.getData());
                    }
                } else {
                    CD.showDialog(this, response.getMessage());
                }
            } else {
                CD.showDialog(this, "Error: " + res.getResponse());
            }
        }

    }


    /**
     * Copies the token fields and the first account's number, name, status and photo into a fresh
     * CreateAbhaResponse; other profile fields are left unset.
     */
    private CreateAbhaResponse convertToAbhaResponse(AbhaVerificationResponseAadhaarOTPVerify verificationResponse) {
        CreateAbhaResponse abhaResponse = new CreateAbhaResponse();

        CreateAbhaTokens tokens = new CreateAbhaTokens();
        tokens.setToken(verificationResponse.getToken());
        tokens.setRefreshToken(verificationResponse.getRefreshToken());
        // Expiry values are turned into text with String.valueOf, so an expiresIn of 1800 is
        // stored as "1800".
        tokens.setExpiresIn(String.valueOf(verificationResponse.getExpiresIn()));
        tokens.setRefreshExpiresIn(String.valueOf(verificationResponse.getRefreshExpiresIn()));
        abhaResponse.setCreateAbhaTokens(tokens);

        ABHAProfile abhaProfile = new ABHAProfile();
        abhaProfile.setAbhaNumber(verificationResponse.getAccounts().get(0).getABHANumber());
        abhaProfile.setFirstName(verificationResponse.getAccounts().get(0).getName());
        abhaProfile.setAbhaStatus(verificationResponse.getAccounts().get(0).getStatus());
        abhaProfile.setPhoto(verificationResponse.getAccounts().get(0).getProfilePhoto());

        abhaResponse.setAbhaProfile(abhaProfile);
        return abhaResponse;
    }




    @Override
    protected void onResume() {
        // Unlike the token screen, nothing is refreshed on resume; the key fetched in onCreate is
        // kept.
        super.onResume();

    }
}
