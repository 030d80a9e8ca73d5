/*
 * Shows the full ABHA profile passed in the complete_abha_profile extra and closes when the close
 * button is pressed. onCreate binds the views, then bindData fills the text fields, builds a
 * day-month-year date, picks the profile photo or the KYC photo, and passes the date to
 * setupLocalizedData. That method pairs each localized label with a matching value and lists the
 * pairs in a RecyclerView through LocalizedAdapter. The activity implements the task listener but
 * starts no requests, and its callback does nothing.
 */
package com.zalvitia.hp.origami.activities.abha.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.abha.adapter.LocalizedAdapter;
import com.zalvitia.hp.origami.activities.abha.modal.complete_profile.CompleteProfileAbha;
import com.zalvitia.hp.origami.activities.abha.modal.complete_profile.LocalizedDetails;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbhaProfileSectionComplete extends AppCompatActivity implements AsyncTaskListenerObject {

    private ImageView imgProfile;
    private TextView tvName, tvAbhaNumber, tvAbhaAddress, tvDob, tvGender, tvMobile, tvAddress, tvVerified;
    private RecyclerView rvLocalized;
    private Button btnClose;
    private CompleteProfileAbha completeProfileAbha;
    private CustomDialog CD = new CustomDialog();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abha_profile_complete);

        initViews();

        // Without the extra, bindData is never called and the layout keeps its default content;
        // with the extra present but null, bindData returns at once.
        if (getIntent() != null && getIntent().hasExtra("complete_abha_profile")) {
            completeProfileAbha = (CompleteProfileAbha) getIntent().getSerializableExtra("complete_abha_profile");
            bindData(completeProfileAbha);
        }

        btnClose.setOnClickListener(v -> {
            finish();
        });
    }

    private void initViews() {
        imgProfile = findViewById(R.id.imgProfile);
        tvName = findViewById(R.id.tvName);
        tvVerified = findViewById(R.id.tvVerified);

        tvAbhaNumber = findViewById(R.id.tvAbhaNumber);
        tvAbhaAddress = findViewById(R.id.tvAbhaAddress);
        tvDob = findViewById(R.id.tvDob);
        tvGender = findViewById(R.id.tvGender);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);

        rvLocalized = findViewById(R.id.rvLocalized);
        btnClose = findViewById(R.id.btnClose);
    }

    private void bindData(CompleteProfileAbha data) {
        if (data == null) return;

        // Name + Local Name
        String local = "";
        if (data.getLocalizedDetails() != null) {
            local = data.getLocalizedDetails().getName();
        }
        // The name and the localized name go on two lines; a missing localized name leaves the
        // second line empty.
        tvName.setText(data.getName() + "\n" + (local != null ? local : ""));

        // Verification
        if ("VERIFIED".equalsIgnoreCase(data.getVerificationStatus())) {
            // The verified badge shows only for status VERIFIED, in any case, and is removed from
            // layout otherwise.
            tvVerified.setVisibility(View.VISIBLE);
        } else {
            tvVerified.setVisibility(View.GONE);
        }

        // ABHA Details
        tvAbhaNumber.setText(data.getABHANumber());
        tvAbhaAddress.setText(data.getPreferredAbhaAddress());
        tvMobile.setText(data.getMobile());
        tvAddress.setText(data.getAddress());


        // DOB
        String dob = safe(data.getDayOfBirth()) + "-" +
                safe(data.getMonthOfBirth()) + "-" +
                safe(data.getYearOfBirth());
        // Missing parts stay empty, so day 5, month 3 and no year give "5-3-". This same string is
        // reused as the dob value in the localized list.
        tvDob.setText(dob);

        // Gender
        String gender = "Other";
        // Unlike the first screen, any code other than M or F, including null, shows as Other
        // here.
        if ("M".equalsIgnoreCase(data.getGender())) {
            gender = "Male";
        } else if ("F".equalsIgnoreCase(data.getGender())) {
            gender = "Female";
        }
        tvGender.setText(gender);

        // Profile Photo
        if (data.getProfilePhoto() != null && !data.getProfilePhoto().isEmpty()) {
            // A non-empty profile photo is used first. Otherwise the KYC photo is tried, and
            // setBase64Image does nothing if that is empty as well.
            setBase64Image(imgProfile, data.getProfilePhoto());
        } else {
            setBase64Image(imgProfile, data.getKycPhoto());
        }

        setupLocalizedData(data , dob);

    }

    /**
     * Walks the label map in its own iteration order. Name and gender values come from
     * LocalizedDetails, mobile, ABHA number and address come from the main profile, and dob comes
     * from bindData. Unknown keys and null or empty values add no row, so a "name" label with no
     * localized name is skipped. The adapter is set even when the list is empty.
     */
    private void setupLocalizedData(CompleteProfileAbha data , String dob) {

        List<Pair<String, String>> list = new ArrayList<>();

        if (data.getLocalizedDetails() != null &&
                data.getLocalizedDetails().getLocalizedLabels() != null) {

            Map<String, String> labels = data.getLocalizedDetails().getLocalizedLabels();
            LocalizedDetails localized = data.getLocalizedDetails();

            for (String key : labels.keySet()) {

                String localizedLabel = labels.get(key);
                String value = "";

                switch (key) {

                    case "name":
                        value = localized.getName();
                        break;

                    case "gender":
                        value = localized.getGender();
                        break;

                    case "mobile":
                        value = data.getMobile();
                        break;

                    case "abhaNumber":
                        value = data.getABHANumber();
                        break;

                    case "abhaAddress":
                        value = data.getPreferredAbhaAddress();
                        break;

                    case "dob":
                        value = dob;
                        break;
                }

                if (value != null && !value.isEmpty()) {
                    list.add(new Pair<>(localizedLabel, value));
                }
            }
        }

        rvLocalized.setLayoutManager(new LinearLayoutManager(this));
        rvLocalized.setAdapter(new LocalizedAdapter(list));
    }

    /**
     * Returns early for null or empty input. A decode exception is caught and leaves the current
     * image in place, while bytes that are not an image give a null bitmap, which clears the
     * ImageView.
     */
    private void setBase64Image(ImageView imageView, String base64) {
        try {
            if (base64 == null || base64.isEmpty()) return;

            byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String safe(String val) {
        return val == null ? "" : val;
    }

    /**
     * No request is started from this screen, so there is no result to handle here.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet response, TaskType tasktype) throws Exception {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
