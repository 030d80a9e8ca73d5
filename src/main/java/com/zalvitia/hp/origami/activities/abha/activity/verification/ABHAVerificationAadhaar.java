/*
 * Runs an ABHA lookup by Aadhaar OTP in three network steps, all sent through Generic_Async_Post
 * and answered in onTaskCompleted, which branches on the TaskType each request was tagged with. On
 * creation it fetches a public key and algorithm and stores them in the TokenPojo singleton. The
 * Get OTP button encrypts the entered ABHA address with that key and posts it; a successful reply
 * reveals the OTP section and keeps the server's transaction id. The Verify OTP button encrypts
 * the OTP the same way and sends it with that transaction id; one matching account is reshaped
 * into a CreateAbhaResponse and handed to showDialogGoToAbhaProfile.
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

public class ABHAVerificationAadhaar extends AppCompatActivity implements AsyncTaskListenerObject {
    CustomDialog CD =new CustomDialog();
    EditText etAbhaAddress;
    Button btnVerifyOtp;
    Button btnGetOtp;
    EditText etOtp;
    /**
     * Stays null until a successful OTP request reply sets it. With org.json, putting a null value
     * removes the key, so a verify sent before then goes out without a transactionId field.
     */
    String transactionId=null;


    LinearLayout otp_layout;
    /**
     * Holds the last non-empty, trimmed address the user submitted.
     */
    String abhaAddressSaved;
    /**
     * Encrypts the whole JSON parameter string of every request, as a layer over any per-field
     * encryption.
     */
    AESCryptoP aesCryptoP=new AESCryptoP();
    /**
     * Both parsed replies are replaced on every matching callback, so they always hold the latest
     * server answer.
     */
    AbhaVerificationResponseAadhaarOtp abhaVerificationResponseAadhaarOtp=null;
    AbhaVerificationResponseAadhaarOTPVerify abhaVerificationResponseAadhaarOTPVerify=null;
    CreateAbhaResponse createAbhaResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_verification_aadhaar);
        etAbhaAddress = findViewById(R.id.etAbhaAddress);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        btnGetOtp = findViewById(R.id.btnGetOtp);
        etOtp = findViewById(R.id.etOtp);
        otp_layout=findViewById(R.id.otp_layout);
        // The OTP entry area starts hidden and is shown only after the server confirms an OTP was
        // sent.
        otp_layout.setVisibility(View.GONE);

        // The key request starts at creation so that TokenPojo usually holds a key and algorithm
        // before the user first taps Get OTP. The encrypt calls below read whatever TokenPojo
        // holds at tap time.
        serviceCallGetOtp();
        btnGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so "   " becomes "" and
                // gets the prompt instead of a request.
                String abhaAddress = etAbhaAddress.getText().toString().trim();
                if (!abhaAddress.isEmpty()) {
                    abhaAddressSaved = abhaAddress;
                    serviceCallVerifyAbhaAddressAadhaar(abhaAddressSaved);
                    // Proceed with the obtained Abha Address
                } else {
                    CD.showDialog(ABHAVerificationAadhaar.this, "Please Enter ABHA Address");
                }
            }
        });
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = etOtp.getText().toString().trim();
                if (!otp.isEmpty()) {

                    // The raw OTP is passed in, and encryption happens inside the service call.
                    serviceCallVerifyAbhaAddressAadhaarOTP(otp);
                } else {
                    CD.showDialog(ABHAVerificationAadhaar.this, "Please Enter OTP");
                }
            }
        });






    }
    /**
     * Despite its name, this posts to the public key endpoint tagged ABHA_PUBLIC_KEY, so the reply
     * lands in the last branch of onTaskCompleted. It does nothing but show a message when
     * AppStatus reports the device offline.
     */
    private void serviceCallGetOtp() {

        try {
            if (AppStatus.getInstance(ABHAVerificationAadhaar.this).isOnline()) {

                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://192.168.29.79:8080/abha_api");
                uploadObject.setMethordName("/abha_public_key");
                uploadObject.setTasktype(TaskType.ABHA_PUBLIC_KEY);

                JSONObject param = new JSONObject();

                try {
                    param.put("appId", "YOUR_APP_ID");
                    param.put("access_token", TokenPojo.getInstance().getAccessToken());
                    uploadObject.setParam(aesCryptoP.encrypt(param.toString()));
                } catch (Exception ex) {
                    Log.e("Exception: ", ex.getLocalizedMessage().toString());
                    ex.printStackTrace();
                }
                new Generic_Async_Post(ABHAVerificationAadhaar.this, this, TaskType.ABHA_PUBLIC_KEY).execute(uploadObject);

            } else {
                CD.showDialog(ABHAVerificationAadhaar.this, "Internet not Available. Please Connect to Internet and try again.");
            }


        } catch (Exception ex) {
            CD.showDialog(ABHAVerificationAadhaar.this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }
    /**
     * The argument is the ABHA address. It is encrypted with the stored public key and algorithm
     * before the online check, so an encryption failure jumps to the outer catch and no request is
     * posted.
     */
    private void serviceCallVerifyAbhaAddressAadhaar(String  number) {
        try {
            String encryptedAbhaAddress = AbhaCrypto.encrypt(number, TokenPojo.getInstance().getPublicKey(),  TokenPojo.getInstance().getMethrdAlgo());
            if (AppStatus.getInstance(ABHAVerificationAadhaar.this).isOnline()) {

                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://192.168.29.79:8080/abha_api");
                uploadObject.setMethordName("/abha_number_get_aadhaar_otp");
                uploadObject.setTasktype(TaskType.VERIFY_ABHA_ADDRESS_AADHAAR);

                JSONObject param = new JSONObject();

                try {
                    param.put("appId", "YOUR_APP_ID");
                    param.put("access_token", TokenPojo.getInstance().getAccessToken());
                    // The address is public-key encrypted here, then the whole JSON, including it,
                    // is AES encrypted, giving two layers.
                    param.put("abha_number", encryptedAbhaAddress);
                    uploadObject.setParam(aesCryptoP.encrypt(param.toString()));
                } catch (Exception ex) {
                    Log.e("Exception: ", ex.getLocalizedMessage().toString());
                    ex.printStackTrace();
                }
                // The TaskType given here, not the one on uploadObject, is what onTaskCompleted
                // receives to choose its branch.
                new Generic_Async_Post(ABHAVerificationAadhaar.this, this, TaskType.VERIFY_ABHA_ADDRESS_AADHAAR).execute(uploadObject);

            } else {
                CD.showDialog(ABHAVerificationAadhaar.this, "Internet not Available. Please Connect to Internet and try again.");
            }


        } catch (Exception ex) {
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }
    /**
     * The argument is the OTP, and the local named encryptedAbhaAddress holds the encrypted OTP
     * sent under the "otp" key.
     */
    private void serviceCallVerifyAbhaAddressAadhaarOTP(String  number) {
        try {
            String encryptedAbhaAddress = AbhaCrypto.encrypt(number, TokenPojo.getInstance().getPublicKey(),  TokenPojo.getInstance().getMethrdAlgo());
            if (AppStatus.getInstance(ABHAVerificationAadhaar.this).isOnline()) {

                UploadObject uploadObject = new UploadObject();
                uploadObject.setUrl("https://192.168.29.79:8080/abha_api");
                uploadObject.setMethordName("/abha_number_verify_aadhaar_otp");
                uploadObject.setTasktype(TaskType.VERIFY_ABHA_ADDRESS_AADHAAR_OTP);

                JSONObject param = new JSONObject();

                try {
                    param.put("appId", "YOUR_APP_ID");
                    param.put("access_token", TokenPojo.getInstance().getAccessToken());
                    param.put("otp", encryptedAbhaAddress);
                    // The transaction id from the earlier OTP reply ties this OTP to that request.
                    param.put("transactionId", transactionId);
                    uploadObject.setParam(aesCryptoP.encrypt(param.toString()));
                } catch (Exception ex) {
                    Log.e("Exception: ", ex.getLocalizedMessage().toString());
                    ex.printStackTrace();
                }
                new Generic_Async_Post(ABHAVerificationAadhaar.this, this, TaskType.VERIFY_ABHA_ADDRESS_AADHAAR_OTP).execute(uploadObject);

            } else {
                CD.showDialog(ABHAVerificationAadhaar.this, "Internet not Available. Please Connect to Internet and try again.");
            }


        } catch (Exception ex) {
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }


        @Override
        public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        if (TaskType.VERIFY_ABHA_ADDRESS_AADHAAR == taskType) {
            System.out.println(result.toString());
            // The response code is held as a string, so HttpURLConnection.HTTP_OK is turned into
            // "200" for the comparison.
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                String res = result.getResponse();
                SuccessResponse successResponse = JsonParse.getSuccessResponseAbha(res);
                if (successResponse.getStatus().equalsIgnoreCase("OK")) {
                    abhaVerificationResponseAadhaarOtp =  JsonParse.parseAbhaVerificationResponse(successResponse.getData());
                    if (abhaVerificationResponseAadhaarOtp.isSuccess()) {
                        // On success the OTP section appears and the transaction id is stored for
                        // serviceCallVerifyAbhaAddressAadhaarOTP.
                        otp_layout.setVisibility(View.VISIBLE);
                        transactionId= abhaVerificationResponseAadhaarOtp.getTxnId();
                        CD.showDialog(ABHAVerificationAadhaar.this, abhaVerificationResponseAadhaarOtp.getMessage());
                    } else {
                        // Every failure path in this block hides the OTP section again.
                        // transactionId keeps any earlier value.
                        otp_layout.setVisibility(View.GONE);
                        CD.showDialog(ABHAVerificationAadhaar.this, abhaVerificationResponseAadhaarOtp.getMessage());
                    }
                } else {
                    otp_layout.setVisibility(View.GONE);
                    CD.showDialog(ABHAVerificationAadhaar.this, successResponse.getMessage());
                }
            } else {
                otp_layout.setVisibility(View.GONE);
                CD.showDialog(ABHAVerificationAadhaar.this, "Error: " + result.getResponse());
            }

        }
        if (TaskType.VERIFY_ABHA_ADDRESS_AADHAAR_OTP == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                String res = result.getResponse();
                SuccessResponse successResponse = JsonParse.getSuccessResponseAbha(res);
                if (successResponse.getStatus().equalsIgnoreCase("OK")) {
                    abhaVerificationResponseAadhaarOTPVerify = JsonParse.parseVerifyOTPAadhaarAbhaVerification(successResponse.getData());
                    if (abhaVerificationResponseAadhaarOTPVerify.isSuccess()) {
                        CD.showDialog(ABHAVerificationAadhaar.this, abhaVerificationResponseAadhaarOTPVerify.getMessage());
                        // The account count picks the outcome. For example, 2 accounts ask the
                        // user to choose, 0 report none found, and exactly 1 goes on to the
                        // profile. In the multi-account case, the success message shown just above
                        // is followed by a second message.
                        if(abhaVerificationResponseAadhaarOTPVerify.getAccounts().size()>1){
                            CD.showDialog(ABHAVerificationAadhaar.this, "Multiple Accounts Found. Please Select the Account to View the Details.");
                        }else if (abhaVerificationResponseAadhaarOTPVerify.getAccounts().isEmpty()) {
                            CD.showDialog(ABHAVerificationAadhaar.this, "No ABHA account found.");
                        } else {
                             // This is reached only with exactly one account, which
                             // convertToAbhaResponse relies on because it reads index 0.
                             CreateAbhaResponse abhaResponse= convertToAbhaResponse(abhaVerificationResponseAadhaarOTPVerify);
                            // The converted response goes to showDialogGoToAbhaProfile with null
                            // as its last argument.
                            CD.showDialogGoToAbhaProfile(ABHAVerificationAadhaar.this, abhaVerificationResponseAadhaarOTPVerify.getMessage(),abhaResponse,null);

                        }
                    }

                    else {
                        CD.showDialog(ABHAVerificationAadhaar.this, abhaVerificationResponseAadhaarOTPVerify.getMessage());
                    }
                }
                else {
                    CD.showDialog(ABHAVerificationAadhaar.this, successResponse.getMessage());
                }

            }else {
                 CD.showDialog(ABHAVerificationAadhaar.this, "Error: " + result.getResponse());
            }
        }


        if (TaskType.ABHA_PUBLIC_KEY == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                String res = result.getResponse();
                SuccessResponse successResponse = JsonParse.getSuccessResponseAbha(res);
                if (successResponse.getStatus().equalsIgnoreCase("OK")) {
                    // The raw key payload is logged before parsing.
                    Log.e("Response.getData is: ", successResponse.getData());
                    System.out.println(successResponse.getData());
                    PublicKey publicKey= JsonParse.parsePublicKey(successResponse.getData());
                    // The key and its algorithm are stored together only when a key is present,
                    // and both are read by every AbhaCrypto.encrypt call in this class. With no
                    // key, the raw data string is shown instead.
                    if (publicKey.getPublicKey()!= null) {
                        TokenPojo.getInstance().setPublicKey(publicKey.getPublicKey());
                        TokenPojo.getInstance().setMethrdAlgo(publicKey.getEncryptionAlgorithm());
                        System.out.println(TokenPojo.getInstance().getMethrdAlgo());
                        System.out.println(TokenPojo.getInstance().getPublicKey());
                    }else {
                        CD.showDialog(ABHAVerificationAadhaar.this, successResponse.getData());
                    }
                } else {
                    CD.showDialog(ABHAVerificationAadhaar.this, successResponse.getMessage());
                }
            }else {
                CD.showDialog(ABHAVerificationAadhaar.this, "Error: " + result.getResponse());
            }
        }
    }

    /**
     * Copies the verify reply into the CreateAbhaResponse shape. Tokens go into CreateAbhaTokens,
     * with the numeric expiries turned into strings, so 1800 becomes "1800". Only the first
     * account fills the ABHAProfile, and its full name goes into the first name. The list must
     * hold at least one account, or get(0) throws.
     */
    private CreateAbhaResponse convertToAbhaResponse(AbhaVerificationResponseAadhaarOTPVerify abhaVerificationResponseAadhaarOTPVerify) {
        CreateAbhaResponse createAbhaResponse=new CreateAbhaResponse();
        CreateAbhaTokens createAbhaTokens=new CreateAbhaTokens();
        createAbhaTokens.setToken(abhaVerificationResponseAadhaarOTPVerify.getToken());
        createAbhaTokens.setRefreshToken(abhaVerificationResponseAadhaarOTPVerify.getRefreshToken());
        createAbhaTokens.setExpiresIn(String.valueOf(abhaVerificationResponseAadhaarOTPVerify.getExpiresIn()));
        createAbhaTokens.setRefreshExpiresIn(String.valueOf(abhaVerificationResponseAadhaarOTPVerify.getRefreshExpiresIn()));
        createAbhaResponse.setCreateAbhaTokens(createAbhaTokens);
        ABHAProfile abhaProfile=new ABHAProfile();
        // Every profile field is read from account index 0, and any further accounts are ignored.
        abhaProfile.setAbhaNumber(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getABHANumber());
        abhaProfile.setFirstName(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getName());
        abhaProfile.setAbhaStatus(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getStatus());
        abhaProfile.setPhoto(abhaVerificationResponseAadhaarOTPVerify.getAccounts().get(0).getProfilePhoto());
        createAbhaResponse.setAbhaProfile(abhaProfile);
        return createAbhaResponse;
    }


    /**
     * Adds nothing to the superclass behaviour, so returning to the screen starts no new request.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
