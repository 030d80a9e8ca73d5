/*
 * Lets the user pick or type an ABHA address, saves it through the backend and adds it to the
 * profile handed over by the previous screen. onCreate reads the "abha_data" and "aadhaar" extras,
 * wires the views and at once requests address suggestions. Suggestions become chips that copy
 * their text into the input field, and Save lowercases the text, appends "@sbx" and posts it. Both
 * requests put the access token and transaction id from the TokenPojo singleton into a JSON body,
 * encrypt it with AESCryptoP and send it with Generic_Async_Post, with this activity as listener.
 * Each reply arrives in onTaskCompleted, which tells the two apart by TaskType.
 */
package com.zalvitia.hp.origami.activities.abha.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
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
import com.zalvitia.hp.origami.activities.abha.modal.ABHAProfile;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.abha.modal.PreferredAddressResponse;
import com.zalvitia.hp.origami.activities.abha.modal.SuggestionsReaponse;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;
import com.zalvitia.hp.origami.activities.abha.security.AESCryptoP;
import com.zalvitia.hp.origami.activities.abha.security.AbhaCrypto;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.JsonParse;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AbhaAddress extends AppCompatActivity implements AsyncTaskListenerObject {
    ChipGroup chipGroup;
    EditText etAbhaAddress;
    Button btnSave;
    /**
     * Profile data from the "abha_data" extra; after a successful save its address list gains the
     * new address and the object is passed on to the profile dialog.
     */
    CreateAbhaResponse createAbhaResponse;
    CustomDialog CD = new CustomDialog();
    AESCryptoP aesCryptoP = new AESCryptoP();
    /**
     * Kept as a field because the save reply, which arrives later in onTaskCompleted, must add
     * this same full address to the profile.
     */
    String abhaAddressSaved;
    /**
     * Not used here except to be passed unchanged to the profile dialog after a successful save.
     */
    String aadhaar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_address_creation);
        createAbhaResponse = (CreateAbhaResponse) getIntent().getSerializableExtra("abha_data");
        aadhaar = getIntent().getStringExtra("aadhaar");

        // Initialize UI components
        chipGroup = findViewById(R.id.chipGroupSuggestions);
        etAbhaAddress = findViewById(R.id.etAbhaAddress);
        btnSave = findViewById(R.id.btnSave);

        // The reply comes back asynchronously, so the chips appear some time after the screen is
        // shown.
        serviceCallGetSuggestions();

        // Every piece of typed, pasted or chip-set text is replaced by its lowercase form, so the
        // field only ever holds lowercase letters; a null source returns null, which keeps the
        // input unchanged.
        etAbhaAddress.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null) {
                    return source.toString().toLowerCase(); // Convert input to lowercase
                }
                return null;
            }
        }});

        // Handle save button click
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String abhaAddress = etAbhaAddress.getText().toString().trim();
                if (!abhaAddress.isEmpty()) {
                    // For example, " John.Doe " is trimmed and lowercased to "john.doe" and sent
                    // as "john.doe@sbx"; the same string is kept in the field for the reply
                    // handler.
                    abhaAddressSaved=abhaAddress.toLowerCase()+"@sbx";
                    serviceCallSaveAbhaAddress(abhaAddressSaved);
                } else {
                    CD.showDialog(AbhaAddress.this, "Please select ABHA Address from the Suggestions");
                }
            }
        });
    }

    private void serviceCallSaveAbhaAddress(String abhaAddressSaved) {
        try {
            AbhaCrypto.encrypt(abhaAddressSaved, TokenPojo.getInstance().getPublicKey(),
                    TokenPojo.getInstance().getMethrdAlgo());

            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject u = new UploadObject();
                u.setUrl("https://192.168.29.79:8080/abha_api");
                u.setMethordName("/abha_address_save");
                u.setTasktype(TaskType.SAVE_ABHA_ADDRESS);

                JSONObject j = new JSONObject();
                try {
                    // The address goes into the body as typed plus the suffix; the whole body is
                    // then encrypted by AESCryptoP into the single request parameter.
                    j.put("appId", "YOUR_APP_ID");
                    j.put("access_token", TokenPojo.getInstance().getAccessToken());
                    j.put("abha_address", abhaAddressSaved);
                    j.put("transactionId", TokenPojo.getInstance().getTransactionId());
                    u.setParam(aesCryptoP.encrypt(j.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.SAVE_ABHA_ADDRESS).execute(u);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            // Catches failures from the encryption call, the connectivity check or starting the
            // request, and shows one generic dialog for all of them.
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }

    private void serviceCallGetSuggestions() {
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject u = new UploadObject();
                u.setUrl("https://192.168.29.79:8080/abha_api");
                u.setMethordName("/abha_address_suggestion");
                u.setTasktype(TaskType.ABHA_ADDRESS_SUGGESTIONS);

                JSONObject j = new JSONObject();
                try {
                    j.put("appId", "YOUR_APP_ID");
                    j.put("access_token", TokenPojo.getInstance().getAccessToken());
                    // This endpoint takes the key "transaction_id", while the save request uses
                    // "transactionId".
                    j.put("transaction_id", TokenPojo.getInstance().getTransactionId());
                    u.setParam(aesCryptoP.encrypt(j.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(this, this, TaskType.ABHA_ADDRESS_SUGGESTIONS).execute(u);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
            }
        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please go back and try again.");
        }
    }

    /**
     * Clears earlier chips first, so a repeated reply replaces the list instead of adding to it;
     * an empty list leaves the group empty. Chips are clickable but not checkable, so tapping one
     * only fills the field.
     */
    private void setSuggestions(List<String> suggestions) {
        chipGroup.removeAllViews();
        for (String suggestion : suggestions) {
            Chip chip = new Chip(this);
            chip.setText(suggestion);
            chip.setClickable(true);
            chip.setCheckable(false);
            chip.setChipCornerRadius(50);
            chip.setChipBackgroundColorResource(R.color.darkblue);
            chip.setTextColor(getResources().getColor(R.color.white));
            chip.setPadding(16, 8, 16, 8);
            // Each lambda captures its own suggestion, and the cursor is placed after the last
            // character so the user can keep typing.
            chip.setOnClickListener(v -> {
                etAbhaAddress.setText(suggestion);
                etAbhaAddress.setSelection(suggestion.length()); // Move cursor to the end
            });
            chipGroup.addView(chip);
        }
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        // A reply passes three checks in turn: the HTTP code compared as text with "200", the
        // envelope status "OK" (any case), and then the payload itself; each failing step shows
        // its own message.
        if (TaskType.ABHA_ADDRESS_SUGGESTIONS == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse success = JsonParse.getSuccessResponseAbha(result.getResponse());
                if (success.getStatus().equalsIgnoreCase("OK")) {
                    SuggestionsReaponse resposneSuggestion = JsonParse.parseSuggestionsResponse(success.getData());
                    // A non-empty transaction id is taken as success; otherwise the error object's
                    // message is shown.
                    if (!resposneSuggestion.getTxnId().isEmpty()) {
                        setSuggestions(resposneSuggestion.getAbhaAddressList());
                    } else {
                        CD.showDialog(this, resposneSuggestion.getError().getMessage());
                    }
                } else {
                    CD.showDialog(this, success.getMessage());
                }
            } else {
                CD.showDialog(this, "Error: " + result.getResponse());
            }
        }
        // Checked separately from the suggestions branch; a task type matching neither branch is
        // ignored.
        if (TaskType.SAVE_ABHA_ADDRESS == taskType) {
            System.out.println(result.toString());
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse success = JsonParse.getSuccessResponseAbha(result.getResponse());
                if (success.getStatus().equalsIgnoreCase("OK")) {
                    PreferredAddressResponse preferredAddressResponse = JsonParse.parsePreferredAddressResponse(success.getData());
                    if (preferredAddressResponse.isSuccess()) {
                        Toast.makeText(this,preferredAddressResponse.getMessage(),Toast.LENGTH_SHORT).show();
                        ABHAProfile profile = createAbhaResponse.getAbhaProfile();
                        // A fresh copy is built so the profile's existing list is never changed in
                        // place; a null list starts empty. For example, ["a@sbx"] becomes
                        // ["a@sbx", "john.doe@sbx"].
                        List<String> addresses = profile.getPhrAddress() == null ? new ArrayList<>() : new ArrayList<>(profile.getPhrAddress());
                        addresses.add(abhaAddressSaved);
                        profile.setPhrAddress(addresses);
                        // The updated profile and the aadhaar extra go to the dialog that leads to
                        // the profile screen.
                        CD.showDialogGoToAbhaProfile(this, preferredAddressResponse.getMessage(), createAbhaResponse, aadhaar);
                    } else {
                        CD.showDialog(this, preferredAddressResponse.getMessage());
                    }
                } else {
                    CD.showDialog(this, success.getMessage());
                }
            } else {
                CD.showDialog(this, "Error: " + result.getResponse());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
