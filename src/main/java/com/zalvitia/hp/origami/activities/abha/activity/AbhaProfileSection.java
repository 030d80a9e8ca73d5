/*
 * Shows the ABHA profile passed in the launching intent and offers two network actions on it:
 * fetching the full profile and fetching the ABHA card. onCreate binds the views first, then reads
 * the intent extras, which fills the text fields and saves and reloads the photo. Each button
 * builds an encrypted JSON request and sends it through Generic_Async_Post, with this activity as
 * the listener. onTaskCompleted picks a branch by TaskType: a profile result opens
 * AbhaProfileSectionComplete with the parsed profile, and a card result is written to the cache
 * directory and handed to a viewer app through a FileProvider URI. abhaResponse and aadhaarNumber
 * are set once from the intent, and both the display code and the two request builders read them.
 */
package com.zalvitia.hp.origami.activities.abha.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;
import com.zalvitia.hp.origami.activities.abha.modal.complete_profile.CompleteProfileAbha;
import com.zalvitia.hp.origami.activities.abha.security.AESCryptoP;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.JsonParse;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Both request methods register this activity as their listener, so onTaskCompleted receives the
 * results of both task types and must tell them apart by tasktype.
 */
public class AbhaProfileSection extends AppCompatActivity implements AsyncTaskListenerObject {
    CustomDialog CD = new CustomDialog();
    private TextView tvWelcome,tvName, tvAbhaNumber, tvAbhaAddress, tvGender, tvDob, tvMobile;
    private ImageView imgProfile, imgQr;
    private Button btnViewProfile, btnDownload;
    private CreateAbhaResponse abhaResponse;
    private String aadhaarNumber;
    AESCryptoP aesCryptoP = new AESCryptoP();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_profile);
        // initViews must run before getIntentData, because getIntentData calls setApiData, which
        // writes into the views found there; in the reverse order every setText would hit an
        // unassigned field.
        initViews();
        getIntentData();

        btnViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons reuse the abhaResponse read from the intent, and its token becomes
                // the header_token of the request.
                serviceCallGetProfileDetails(abhaResponse);
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceCallGetABHACardPDF(abhaResponse);
            }
        });
    }
    /**
     * Checks connectivity, then puts the app id, the shared access token from TokenPojo and the
     * profile's token into JSON. It encrypts that JSON string as the request param and runs the
     * POST asynchronously; the result comes back to onTaskCompleted as GET_ABHA_CARD. When the
     * device is offline or any step throws, a dialog is shown and nothing is sent.
     */
    private void serviceCallGetABHACardPDF(CreateAbhaResponse response) {
        try {
            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject obj = new UploadObject();
                obj.setUrl("https://203.0.113.10:8080/abha_api");
                obj.setMethordName("/abha_get_card");
                obj.setTasktype(TaskType.GET_ABHA_CARD);

                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("appId", "APP_ID_PLACEHOLDER");
                    jsonParams.put("access_token",TokenPojo.getInstance().getAccessToken());
                    jsonParams.put("header_token",response.getCreateAbhaTokens().getToken());
                    obj.setParam(aesCryptoP.encrypt(jsonParams.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                    CD.showDialog(this, "Something Bad happened . Please go back and try again.");
                    // Returning here stops a request from going out without its encrypted param.
                    return;
                }

                new Generic_Async_Post(this, this, TaskType.GET_ABHA_CARD).execute(obj);

            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }
    }

    /**
     * Follows the same steps as the card request, but the params go through encryptResponse
     * instead of encrypt, and the task type ABHA_PROFILE_DETAILS routes the result to the profile
     * branch of onTaskCompleted.
     */
    private void serviceCallGetProfileDetails(CreateAbhaResponse response) {
        try {
            if (AppStatus.getInstance(this).isOnline()) {

                UploadObject obj = new UploadObject();
                obj.setUrl("https://203.0.113.10:8080/abha_api");
                obj.setMethordName("/abha_get_profile_details");
                obj.setTasktype(TaskType.ABHA_PROFILE_DETAILS);

                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("appId", "APP_ID_PLACEHOLDER");
                    jsonParams.put("access_token",TokenPojo.getInstance().getAccessToken());
                    jsonParams.put("header_token",response.getCreateAbhaTokens().getToken());
                    obj.setParam(aesCryptoP.encryptResponse(jsonParams.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                    CD.showDialog(this, "Something Bad happened . Please go back and try again.");
                    return;
                }

                new Generic_Async_Post(this, this, TaskType.ABHA_PROFILE_DETAILS).execute(obj);

            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");
        }

    }

    private void initViews() {
        tvWelcome = findViewById(R.id.tvWelcome);
        tvName = findViewById(R.id.tvName);
        tvAbhaNumber = findViewById(R.id.tvAbhaNumber);
        tvAbhaAddress = findViewById(R.id.tvAbhaAddress);
        tvGender = findViewById(R.id.tvGender);
        tvDob = findViewById(R.id.tvDob);
        tvMobile = findViewById(R.id.tvMobile);

        imgProfile = findViewById(R.id.imgProfile);
        imgQr = findViewById(R.id.imgQr);

        btnViewProfile = findViewById(R.id.btnViewProfile);
        btnDownload = findViewById(R.id.btnDownload);
    }

    /**
     * The profile is shown only when the abha_data extra is present. When it is missing, or a cast
     * throws because an extra has another type, a restart dialog appears and the views keep their
     * layout text.
     */
    private void getIntentData() {
       try {
           abhaResponse = (CreateAbhaResponse) getIntent().getSerializableExtra("abha_data");
           aadhaarNumber = (String) getIntent().getSerializableExtra("aadhaar");
           if (abhaResponse != null) {
               setApiData();
           }else {
               CD.showDialog(AbhaProfileSection.this , "Something went wrong. Please Restart the application and try again.");
           }
       }catch (Exception e){
           e.printStackTrace();
           CD.showDialog(AbhaProfileSection.this , "Something went wrong. Please Restart the application and try again.");
       }
    }

    /**
     * Each field passes through safe, so a null field shows as empty. The welcome text trims the
     * joined names, so first name A with a null last name gives "Welcome, A" with no trailing
     * space.
     */
    private void setApiData() {
        // Patient Name/ ABHA Number / ABHA Address / Gender / DOB / Mobile / Photo
        tvWelcome.setText("Welcome, " + (safe(abhaResponse.getAbhaProfile().getFirstName())+" "+safe(abhaResponse.getAbhaProfile().getLastName())).trim());
        tvName.setText(safe(abhaResponse.getAbhaProfile().getFirstName()));
        tvAbhaNumber.setText(safe(abhaResponse.getAbhaProfile().getAbhaNumber()));
        tvAbhaAddress.setText(formatList(abhaResponse.getAbhaProfile().getPhrAddress()));
        // A gender code other than M or F, including null, leaves tvGender unchanged.
        if ("M".equalsIgnoreCase(abhaResponse.getAbhaProfile().getGender())){
            tvGender.setText("Male");
        }else if ("F".equalsIgnoreCase(abhaResponse.getAbhaProfile().getGender())) {
            tvGender.setText("Female");
        }
        tvDob.setText(safe(abhaResponse.getAbhaProfile().getDob()));
        tvMobile.setText(safe(abhaResponse.getAbhaProfile().getMobile()));
        // The photo is decoded from base64, saved as a PNG named after the aadhaar extra in
        // private storage, and read back into imgProfile. A null bitmap, from a missing or
        // undecodable photo, skips both the save and the load.
        Bitmap photoBitmap = base64ToBitmap(abhaResponse.getAbhaProfile().getPhoto());
        if (photoBitmap != null) {
           String path = saveImageToInternalStorage(photoBitmap, aadhaarNumber+".png");
           loadImageFromStorage(path, imgProfile);
        }
    }

    /**
     * Joins ABHA addresses with ", ", so two entries a and b give "a, b". A null or empty list
     * gives "". A single element goes through safe, so a lone null shows as empty.
     */
    private String formatList(List<String> list) {
        if (list == null || list.isEmpty()) return "";

        if (list.size() == 1) {
            return safe(list.get(0));
        }

        return TextUtils.join(", ", list);
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }


    /**
     * Generic_Async_Post calls this for both requests, and tasktype selects the branch. Response
     * codes are compared as strings against the numeric HTTP constants.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet response, TaskType tasktype) throws Exception {
        if (TaskType.ABHA_PROFILE_DETAILS == tasktype) {

            // On 200 the body is parsed into a SuccessResponse. Only status OK, in any case, leads
            // to parsing data into CompleteProfileAbha and opening the detail screen, with the
            // aadhaar extra carried along. Otherwise the server message, or the raw body on a
            // non-200 code, is shown.
            if (response.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponseAbha(response.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase("OK")) {
                CompleteProfileAbha completeProfileResponse = JsonParse.parseAbhaProfileResponse(successResponse.getData());
                    startActivity(new Intent(AbhaProfileSection.this,AbhaProfileSectionComplete.class)
                    .putExtra("complete_abha_profile",completeProfileResponse)
                    .putExtra("aadhaar", aadhaarNumber));
                }else {
                    CD.showDialog(AbhaProfileSection.this, successResponse.getMessage());
                }

            } else {
                CD.showDialog(AbhaProfileSection.this, "Error: " + response.getResponse());
            }

        }
        if (TaskType.GET_ABHA_CARD == tasktype) {

            // This branch accepts 200 or 202 and works on the raw response bytes instead of the
            // string body.
            if (response.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))
                    || response.getResponseCode().equalsIgnoreCase("202")) {

                try {
                    byte[] fileBytes = response.getResponseBytes();

                    if (fileBytes == null || fileBytes.length == 0) {
                        CD.showDialog(AbhaProfileSection.this, "ABHA card not available.");
                        return;
                    }

                    // The type is chosen from the leading bytes: content starting with the PDF
                    // marker and longer than four bytes is stored unchanged, and anything else
                    // must decode as a bitmap.
                    boolean isPdf = fileBytes.length > 4 &&
                            fileBytes[0] == 0x25 && //'%'
                            fileBytes[1] == 0x50 && //'P'
                            fileBytes[2] == 0x44 && //'D'
                            fileBytes[3] == 0x46;   //'F'

                    File file;
                    String mimeType;

                    // The timestamp in the name gives each download its own cache file.
                    if (isPdf) {
                        // PDF FILE
                        file = new File(getCacheDir(),
                                "abha_card_" + System.currentTimeMillis() + ".pdf");
                        mimeType = "application/pdf";

                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(fileBytes);
                        fos.flush();
                        fos.close();

                    } else {
                        // IMAGE FILE
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                fileBytes, 0, fileBytes.length);

                        // Bytes that are neither a PDF nor an image BitmapFactory can read end
                        // here, and no file is written.
                        if (bitmap == null) {
                            CD.showDialog(AbhaProfileSection.this,
                                    "Failed to decode ABHA card.");
                            return;
                        }

                        // Only the first two bytes are compared with the PNG signature; every
                        // other decodable image is saved as JPEG.
                        boolean isPng = fileBytes[0] == (byte) 0x89 &&
                                fileBytes[1] == 0x50;

                        mimeType = isPng ? "image/png" : "image/jpeg";

                        String extension = isPng ? ".png" : ".jpg";

                        file = new File(getCacheDir(),
                                "abha_card_" + System.currentTimeMillis() + extension);

                        FileOutputStream fos = new FileOutputStream(file);
                        // The decoded bitmap is re-encoded at quality 100 instead of copying the
                        // received bytes, so the file content matches the chosen extension and
                        // mime type.
                        bitmap.compress(
                                isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                                100,
                                fos
                        );
                        fos.flush();
                        fos.close();
                    }

                    // Create URI
                    Uri uri = FileProvider.getUriForFile(
                            AbhaProfileSection.this,
                            getApplicationContext().getPackageName() + ".provider",
                            file
                    );

                    // The file is exposed through the FileProvider whose authority is the package
                    // name plus ".provider", and a provider with that authority must be declared
                    // for the app. The read grant lets the viewer open the content URI, and
                    // NO_HISTORY drops the viewer from the back stack once the user leaves it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    // When no app resolves the intent, a system chooser wrapping it is started
                    // instead, carrying the same read grant.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Intent chooser = Intent.createChooser(intent, "Open ABHA Card with");
                        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(chooser);
                    }

                } catch (Exception e) {
                    // Any failure while writing, decoding or building the URI ends here, and the
                    // exception message is shown.
                    e.printStackTrace();
                    CD.showDialog(AbhaProfileSection.this,
                            "Failed to open ABHA card: " + e.getMessage());
                }

            } else {
                CD.showDialog(AbhaProfileSection.this,
                        "Error: " + response.getResponse());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Returns null when Base64.decode throws on invalid or null input, and also when the bytes do
     * not form an image, because BitmapFactory then returns null.
     */
    private Bitmap base64ToBitmap(String base64String) {
        try {
            byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Writes into getFilesDir, overwriting any file with the same name. Returns the absolute path,
     * or null if writing fails.
     */
    private String saveImageToInternalStorage(Bitmap bitmap, String fileName) {
        try {
            File directory = getFilesDir(); // Internal private directory
            File file = new File(directory, fileName);

            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            return file.getAbsolutePath(); // path return karega
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * A null path or a missing file leaves the ImageView unchanged, because the exception is
     * caught or the exists check fails.
     */
    private void loadImageFromStorage(String path, ImageView imageView) {
        try {
            File imgFile = new File(path);

            if (imgFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
