/*
 * Checks the four ways of verifying an existing ABHA: ABHA number with the ABHA OTP, ABHA number
 * with an Aadhaar OTP, mobile number, and Aadhaar number. Most tests first create an ABHA through
 * the AbhaCreateTest helpers. askOtp then opens a way from a fresh verify hub and asks for an OTP.
 * verify enters the OTP that backend.abha recorded for the mobile and follows the result dialog to
 * the profile screen. The shared TokenPojo links these steps, so askOtp clears the public key to
 * make each way fetch its own.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitia.hp.origami.activities.abha.activity.AbhaCommunicationDetails;
import com.zalvitia.hp.origami.activities.abha.activity.AbhaProfileSection;
import com.zalvitia.hp.origami.activities.abha.activity.VerifyAbhaActivity;
import com.zalvitia.hp.origami.activities.abha.activity.verification.ABHAVerificationABHAOTP;
import com.zalvitia.hp.origami.activities.abha.activity.verification.ABHAVerificationAadhaar;
import com.zalvitia.hp.origami.activities.abha.activity.verification.AadhaarVerification;
import com.zalvitia.hp.origami.activities.abha.activity.verification.MobileVerification;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** ABHA: verifying an existing ABHA four ways. */
public class AbhaVerifyTest extends AppTest {
    /**
     * The Aadhaar number and linked mobile of the holder whose ABHA most tests create.
     */
    private static final String ASHA = "234567890123", ASHA_MOBILE = "9876543210";

    /** The ABHA number of Asha's ABHA, created through the app. */
    private static String ashaAbha() {
        AbhaCommunicationDetails created = AbhaCreateTest.createAbha(ASHA, ASHA_MOBILE);
        return ((CreateAbhaResponse) created.getIntent().getSerializableExtra("abha_data")).getAbhaProfile().getAbhaNumber();
    }

    /** Opens a way of verifying from the verify hub (its own session) and asks for an OTP for the number. */
    private static Activity askOtp(int button, Class<? extends Activity> screen, int field, String number) {
        // The session comes from the create hub; the verify hub is then built directly with that
        // token in place.
        AbhaCreateTest.session();
        VerifyAbhaActivity hub = org.robolectric.Robolectric.buildActivity(VerifyAbhaActivity.class).setup().get();
        // Cleared after the hub is built, so the wait below only passes once the chosen way has
        // fetched a key of its own.
        TokenPojo.getInstance().setPublicKey(null);
        hub.findViewById(button).performClick();
        Activity way = AbhaCreateTest.next(hub, screen);
        waitFor(() -> TokenPojo.getInstance().getAccessToken() != null && TokenPojo.getInstance().getPublicKey() != null);
        ((EditText) way.findViewById(field)).setText(number);
        way.findViewById(R.id.btnGetOtp).performClick();
        return way;
    }

    /** Verifies with the OTP sent to the mobile and gives the profile screen that opens. */
    private static AbhaProfileSection verify(Activity way, String mobile) {
        // The OTP layout turns visible once an OTP has been sent.
        assertEquals(View.VISIBLE, waitForOtpLayout(way));
        ((EditText) way.findViewById(R.id.etOtp)).setText(backend.abha.sentOtps.get(mobile));
        way.findViewById(R.id.btnVerifyOtp).performClick();
        // Also requires that no screen has started yet, so the profile opens only when OK is
        // tapped below.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "OTP verified.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_result)).getText().toString())
                && shadowOf(way).peekNextStartedActivity() == null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        return AbhaCreateTest.next(way, AbhaProfileSection.class);
    }

    private static int waitForOtpLayout(Activity way) {
        waitFor(() -> way.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        // Needs a dialog to have been shown with the layout. Dismissing it stops it from being
        // read as a later result.
        ShadowDialog.getLatestDialog().dismiss();
        return way.findViewById(R.id.otp_layout).getVisibility();
    }

    private static String abhaNumberOn(AbhaProfileSection profile) {
        return ((TextView) profile.findViewById(R.id.tvAbhaNumber)).getText().toString();
    }

    @Test
    public void byAbhaNumberAndTheAbhaOtp() {
        String abha = ashaAbha();
        Activity way = askOtp(R.id.btnVerifyAddressAbhaOtp, ABHAVerificationABHAOTP.class, R.id.etAbhaAddress, abha);
        assertEquals(abha, abhaNumberOn(verify(way, ASHA_MOBILE)));
    }

    @Test
    public void byAbhaNumberAndAnAadhaarOtp() {
        String abha = ashaAbha();
        Activity way = askOtp(R.id.btnVerifyAddressAadhaarOtp, ABHAVerificationAadhaar.class, R.id.etAbhaAddress, abha);
        assertEquals(abha, abhaNumberOn(verify(way, ASHA_MOBILE)));
    }

    @Test
    public void byMobileNumber() {
        String abha = ashaAbha();
        Activity way = askOtp(R.id.btnVerifyMobileNumber, MobileVerification.class, R.id.etMobileNumber, ASHA_MOBILE);
        AbhaProfileSection profile = verify(way, ASHA_MOBILE);
        assertEquals(abha, abhaNumberOn(profile));
        assertEquals("Welcome, Asha Verma", ((TextView) profile.findViewById(R.id.tvWelcome)).getText().toString());
        // Reached by mobile, the profile shows an empty gender, while the creation flow showed
        // Female.
        assertEquals("", ((TextView) profile.findViewById(R.id.tvGender)).getText().toString());
    }

    @Test
    public void byAadhaarNumberAfterAMobileChange() {
        // This ABHA's mobile was changed to 9000022222, yet the Aadhaar way sends its OTP to the
        // Aadhaar-linked 9988776655.
        AbhaCommunicationDetails created = AbhaCreateTest.createAbhaWithMobile("567890123456", "9988776655", "9000022222");
        String abha = ((CreateAbhaResponse) created.getIntent().getSerializableExtra("abha_data")).getAbhaProfile().getAbhaNumber();
        Activity way = askOtp(R.id.btnVerifyAadhaarNumber, AadhaarVerification.class, R.id.etAadhaarNumber, "567890123456");
        assertEquals(abha, abhaNumberOn(verify(way, "9988776655")));
    }

    @Test
    public void anUnknownNumberIsRefused() {
        // No ABHA exists for this number, so the refusal comes right after asking for the OTP.
        askOtp(R.id.btnVerifyMobileNumber, MobileVerification.class, R.id.etMobileNumber, "9000000999");
        assertEquals("No ABHA was found for 9000000999.", dialogText());
    }

    @Test
    public void getOtpWithoutThePublicKeyAsksToGoBack() throws Exception {
        AbhaCreateTest.session();
        TokenPojo.getInstance().setPublicKey(null);
        // With the server down and the key cleared, Get OTP has no public key and shows the
        // go-back message.
        withServerDown(() -> {
            Activity way = org.robolectric.Robolectric.buildActivity(AadhaarVerification.class).setup().get();
            dialogText();
            ((EditText) way.findViewById(R.id.etAadhaarNumber)).setText(ASHA);
            way.findViewById(R.id.btnGetOtp).performClick();
            assertEquals("Something Bad happened . Please go back and try again.", dialogText());
        });
    }

    @Test
    public void aWrongOtpIsRefused() {
        // Asha's ABHA must exist before the Aadhaar way can send an OTP to her mobile.
        ashaAbha();
        Activity way = askOtp(R.id.btnVerifyAadhaarNumber, AadhaarVerification.class, R.id.etAadhaarNumber, ASHA);
        waitForOtpLayout(way);
        String right = backend.abha.sentOtps.get(ASHA_MOBILE);
        ((EditText) way.findViewById(R.id.etOtp)).setText(right.equals("000000") ? "111111" : "000000");
        way.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("Invalid OTP. Please try again.", dialogText());
    }

    @Test
    public void aMobileWithTwoAbhasFindsBoth() {
        // Two Aadhaar holders share one mobile, so verifying by that mobile matches two ABHAs and
        // asks which one to show.
        AbhaCreateTest.createAbha("345678901234", "9123456780");
        AbhaCreateTest.createAbha("456789012345", "9123456780");
        Activity way = askOtp(R.id.btnVerifyMobileNumber, MobileVerification.class, R.id.etMobileNumber, "9123456780");
        waitForOtpLayout(way);
        ((EditText) way.findViewById(R.id.etOtp)).setText(backend.abha.sentOtps.get("9123456780"));
        way.findViewById(R.id.btnVerifyOtp).performClick();
        waitFor(() -> "Multiple Accounts Found. Please Select the Account to View the Details.".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_result)).getText().toString()));
    }
}
