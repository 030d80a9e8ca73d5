/*
 * Collects a user's consent and a twelve-digit Aadhaar number split across three four-digit
 * fields, then asks the ABHA backend to send an OTP for it. On creation it requests the server's
 * public key and encryption algorithm, and the async callback stores them in the shared TokenPojo
 * singleton. When Proceed is pressed, the click handler reads those values back to encrypt the
 * number. That encrypted value, the access token and the app id are then AES-encrypted as one JSON
 * body and posted. A successful reply stores the transaction id in TokenPojo and opens
 * AadhaarAuthentication with the number in both forms.
 */
package com.zalvitia.hp.origami.activities.abha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.abha.modal.OTPPojo;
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

public class AadhaarConsentCollection extends AppCompatActivity implements AsyncTaskListenerObject
{

    Button btnProceed;
    TextView tvTerms,tvShowHide;
    EditText etAadhaar1, etAadhaar2, etAadhaar3;
    LinearLayout hide_unhide;
    /**
     * Shared dialog helper for every validation, network and server error shown on this screen.
     */
    CustomDialog CD = new CustomDialog();
    CheckBox cbAgree;
    /**
     * Starts false, so the first tap on the show/hide label reveals the digits rather than masking
     * them.
     */
    boolean isVisible = false;
    /**
     * Set in the click handler before the OTP request is sent and read in onTaskCompleted, so the
     * callback can forward both forms of the number to the next screen.
     */
    String encryptedAadhaar =  null;
    String aadhaar_ =  null;
    /**
     * Encrypts the whole JSON request body for both the public-key and OTP calls.
     */
    AESCryptoP aesCryptoP = new AESCryptoP();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_consent_collection);
        btnProceed = findViewById(R.id.btnProceed);
        tvTerms = findViewById(R.id.tvTerms);
        tvShowHide = findViewById(R.id.tvShowHide);
        etAadhaar1 = findViewById(R.id.etAadhaar1);
        etAadhaar2 = findViewById(R.id.etAadhaar2);
        etAadhaar3 = findViewById(R.id.etAadhaar3);
        hide_unhide = findViewById(R.id.hide_unhide);
        cbAgree = findViewById(R.id.cbAgree);

        // Each of the first two fields hands focus to the next once its text reaches exactly four
        // characters. For example, typing the fourth digit in the first field moves the cursor
        // into the second.
        etAadhaar1.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4)
                {
                    // Move focus to the next EditText
                    etAadhaar2.requestFocus();
                }

            }


        });

        etAadhaar2.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4)
                {
                    // Move focus to the next EditText
                    etAadhaar3.requestFocus();
                }

            }


        });


        etAadhaar3.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4) {

                }

            }


        });

        // Switches all three fields together between masked numeric-password input and plain
        // numeric input, and keeps the label text in step with isVisible.
        tvShowHide.setOnClickListener(v -> {
            if (isVisible) {
                // Hide Aadhaar numbers
                etAadhaar1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                etAadhaar2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                etAadhaar3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                tvShowHide.setText("Show Aadhaar");
                isVisible = false;
            } else {
                // Show Aadhaar numbers
                etAadhaar1.setInputType(InputType.TYPE_CLASS_NUMBER);
                etAadhaar2.setInputType(InputType.TYPE_CLASS_NUMBER);
                etAadhaar3.setInputType(InputType.TYPE_CLASS_NUMBER);
                tvShowHide.setText("Hide Aadhaar");
                isVisible = true;
            }
            // Move cursor to end of text in each EditText
            etAadhaar1.setSelection(etAadhaar1.getText().length());
            etAadhaar2.setSelection(etAadhaar2.getText().length());
            etAadhaar3.setSelection(etAadhaar3.getText().length());
        });

        tvTerms.setMovementMethod(new ScrollingMovementMethod());

        // Despite its name, this fetches the public key and algorithm (ABHA_PUBLIC_KEY), not an
        // OTP. The key arrives asynchronously, so a Proceed tap made before the reply encrypts
        // with whatever key TokenPojo holds at that moment.
        serviceCallGetOtp();



        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Only runs the flow when a session access token from the previous screen is
                // present.
                if(TokenPojo.getInstance().getAccessToken()!=null)
                {
                    String a1 = etAadhaar1.getText().toString().trim();
                    String a2 = etAadhaar2.getText().toString().trim();
                    String a3 = etAadhaar3.getText().toString().trim();

                    // Checks run in order: consent, then empty fields, then length, and the first
                    // failure shows its dialog and stops. For example, "1234", "", "90" reports
                    // the empty field, not the length.
                    if(!cbAgree.isChecked())
                    {
                        CD.showDialog(AadhaarConsentCollection.this,"Please agree to terms");
                        return;
                    }

                    // Check if any edittext is empty
                    if (a1.isEmpty() || a2.isEmpty() || a3.isEmpty())
                    {
                        CD.showDialog(AadhaarConsentCollection.this,"Please Enter Complete Aadhaar Number.");
                        return;
                    }

                    // Check if all variables are 4-digit
                    if (a1.length() != 4 || a2.length() != 4 || a3.length() != 4)
                    {
                        CD.showDialog(AadhaarConsentCollection.this,"Each Field must be 4 Digits");
                        return;
                    }
                    // Joins the three groups in display order, so "1234", "5678", "9012" becomes
                    // "123456789012".
                    String AadhaarNumber = a1 + a2 + a3;
                    if(AadhaarNumber.length()!=12)
                    {
                        CD.showDialog(AadhaarConsentCollection.this,"Invalid Aadhaar Number");
                        btnProceed.setEnabled(false);
                        return;
                    }

                    // Encrypt the Aadhaar number with the fetched public key and request an OTP
                    try {
                        // Uses the public key and algorithm name stored by the ABHA_PUBLIC_KEY
                        // callback. Any exception from encryption or the request setup falls to
                        // the outer catch and is shown to the user.
                        encryptedAadhaar = AbhaCrypto.encrypt(AadhaarNumber,TokenPojo.getInstance().getPublicKey(),TokenPojo.getInstance().getMethrdAlgo());
                        // The plain number is kept alongside the encrypted one only so it can be
                        // passed on to AadhaarAuthentication.
                        aadhaar_ = AadhaarNumber;

                        if(AppStatus.getInstance(AadhaarConsentCollection.this).isOnline())
                        {
                            UploadObject obj = new UploadObject();
                            obj.setUrl("https://203.0.113.10:8080/abha_api");
                            obj.setMethordName("/otp");
                            obj.setTasktype(TaskType.ABHA_GET_OTP);
                            JSONObject jData = new JSONObject();

                            try
                            {
                                jData.put("appId", "YOUR_APP_ID");
                                jData.put("access_token", TokenPojo.getInstance().getAccessToken());
                                jData.put("aadhaar", encryptedAadhaar);
                                // The RSA-style encrypted Aadhaar is nested inside this JSON,
                                // which is itself AES-encrypted as the request parameter. If this
                                // inner block throws, the request is still sent without a
                                // parameter.
                                obj.setParam(aesCryptoP.encrypt(jData.toString()));

                            }
                            catch(Exception ex)
                            {
                                Log.e("Exception: ",ex.getLocalizedMessage().toString());
                                ex.printStackTrace();
                            }

                            // This activity is both the context and the listener, so the reply
                            // arrives in onTaskCompleted under ABHA_GET_OTP.
                            Generic_Async_Post asyncTask = new Generic_Async_Post(AadhaarConsentCollection.this, AadhaarConsentCollection.this, TaskType.ABHA_GET_OTP);

                            asyncTask.execute(obj);
                        }
                        else
                        {
                            CD.showDialog(AadhaarConsentCollection.this,"Internet not Available. Please Connect to Internet and try again.");
                        }
                    }
                    catch (Exception e)
                    {
                        // Shows the exception's own message, which may be whatever the crypto or
                        // network layer produced.
                        CD.showDialog(AadhaarConsentCollection.this,e.getLocalizedMessage());
                    }

                    System.out.println(encryptedAadhaar);

                }
                else
                {
                    System.out.println("SEX");
                }
            }
        });

    }

    /**
     * Posts the app id and current access token, AES-encrypted, to the public-key endpoint.
     * Offline it shows a connectivity dialog and sends nothing, leaving the stored key unchanged.
     */
    private void serviceCallGetOtp()
    {
        try
        {
            if(AppStatus.getInstance(AadhaarConsentCollection.this).isOnline())
            {

                UploadObject obj = new UploadObject();
                obj.setUrl("https://203.0.113.10:8080/abha_api");
                obj.setMethordName("/abha_public_key");
                obj.setTasktype(TaskType.ABHA_PUBLIC_KEY);
                JSONObject jData = new JSONObject();

                try
                {
                    jData.put("appId", "YOUR_APP_ID");
                    jData.put("access_token", TokenPojo.getInstance().getAccessToken());
                    obj.setParam(aesCryptoP.encrypt(jData.toString()));

                }
                catch(Exception ex)
                {
                    Log.e("Exception: ",ex.getLocalizedMessage().toString());
                    ex.printStackTrace();
                }

                Generic_Async_Post asyncTask = new Generic_Async_Post(AadhaarConsentCollection.this, AadhaarConsentCollection.this, TaskType.ABHA_PUBLIC_KEY);

                asyncTask.execute(obj);
            }
            else
            {
                CD.showDialog(AadhaarConsentCollection.this,"Internet not Available. Please Connect to Internet and try again.");
            }
        }
        catch (Exception e)
        {
            CD.showDialog(AadhaarConsentCollection.this,"Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /**
     * Routes replies by task type. Both branches require a "200" response code string and then a
     * status of "OK" (case-insensitive) in the parsed body before touching TokenPojo.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType task_type) throws Exception
    {
        if (TaskType.ABHA_PUBLIC_KEY == task_type)
        {
            System.out.println(result.toString());

            // Response code retrieved from the result and validated
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK)))
            {
                SuccessResponse Response = JsonParse.getSuccessResponseAbha(result.getResponse());

                if (Response.getStatus().equalsIgnoreCase("OK"))
                {
                    Log.e("Response.getData is: ", Response.getData());


                    System.out.println(Response.getData());


                    // A null public key in the parsed data is treated as an error, and the raw
                    // data string is shown as the dialog text.
                    PublicKey publicKeydetails = JsonParse.parsePublicKey(Response.getData());

                    if(publicKeydetails.getPublicKey()!=null)
                    {
                        // Stored in the singleton so the Proceed handler, and possibly later
                        // screens, can read the key and algorithm without another request.
                        TokenPojo.getInstance().setPublicKey(publicKeydetails.getPublicKey());
                        TokenPojo.getInstance().setMethrdAlgo(publicKeydetails.getEncryptionAlgorithm());
                        System.out.println(TokenPojo.getInstance().getMethrdAlgo());
                        System.out.println(TokenPojo.getInstance().getPublicKey());
                    }
                    else
                    {
                        CD.showDialog(AadhaarConsentCollection.this,Response.getData());
                    }
                }
                else
                {
                    CD.showDialog(AadhaarConsentCollection.this,Response.getData());
                }
            }
            else
            {
                CD.showDialog(AadhaarConsentCollection.this,"Error: " + result.getResponse());
            }
        }
        else if (TaskType.ABHA_GET_OTP == task_type)
        {
            System.out.println(result.toString());

            // Response code retrieved from the result and validated
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK)))
            {
                SuccessResponse Response = JsonParse.getSuccessResponseAbha(result.getResponse());

                if (Response.getStatus().equalsIgnoreCase("OK"))
                {
                    OTPPojo otpPojo = JsonParse.parseOtp(Response.getData());

                    // Navigation only happens when a transaction id came back. A null id leaves
                    // the user on this screen with no dialog.
                    if(otpPojo.getTxnId()!=null)
                    {
                        TokenPojo.getInstance().setTransactionId(otpPojo.getTxnId());
                        System.out.println(TokenPojo.getInstance().getTransactionId());
                        // The server's message, the encrypted Aadhaar and the plain Aadhaar travel
                        // as extras, while the transaction id travels through TokenPojo.
                        Intent intent = new Intent(AadhaarConsentCollection.this, AadhaarAuthentication.class);
                        intent.putExtra("message", otpPojo.getMessage());
                        intent.putExtra("encryptedAadhaar", encryptedAadhaar);
                        intent.putExtra("aadhaar", aadhaar_);
                        startActivity(intent);
                    }
                }
                else
                {
                    CD.showDialog(AadhaarConsentCollection.this,Response.getMessage());
                }
            }
            else
            {
                CD.showDialog(AadhaarConsentCollection.this,"Error: " + result.getResponse());
            }
        }

    }


    /**
     * Unlike the previous screen, resuming here does not fetch the key again, so it is requested
     * once per activity instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
