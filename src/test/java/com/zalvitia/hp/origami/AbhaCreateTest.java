/*
 * Drives the ABHA screens end to end under Robolectric against backend.abha, whose sentOtps map
 * shows the OTP sent to each mobile. The helpers build on one another. session builds the hub and
 * waits for a token. consent opens the consent screen and submits the Aadhaar boxes. createAbha
 * carries on through OTP validation. next checks which screen was started and builds it from that
 * intent. The tests check the validation dialogs, the created profile and card download, and that
 * the app's encryption is read back by the service.
 */
package com.zalvitia.hp.origami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.zalvitia.hp.origami.activities.abha.activity.AadhaarAuthentication;
import com.zalvitia.hp.origami.activities.abha.activity.AadhaarConsentCollection;
import com.zalvitia.hp.origami.activities.abha.activity.AbhaActivity;
import com.zalvitia.hp.origami.activities.abha.activity.AbhaAddress;
import com.zalvitia.hp.origami.activities.abha.activity.AbhaCommunicationDetails;
import com.zalvitia.hp.origami.activities.abha.activity.AbhaProfileSection;
import com.zalvitia.hp.origami.activities.abha.activity.AbhaProfileSectionComplete;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;
import com.zalvitia.hp.origami.activities.abha.security.AESCryptoP;
import com.zalvitia.hp.origami.activities.abha.security.AbhaCrypto;
import com.zalvitia.hp.origami.stub.AbhaService;
import com.zalvitia.hp.origami.stub.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ABHA: the session, creating an ABHA through Aadhaar OTP, email, address, profile and card. */
public class AbhaCreateTest extends AppTest {

    /** The hub with its session token. */
    static AbhaActivity session() {
        // Clearing the shared token first means the wait below only passes once this hub has
        // fetched its own session, not one left over from an earlier test.
        TokenPojo.clear();
        AbhaActivity hub = Robolectric.buildActivity(AbhaActivity.class).setup().get();
        waitFor(() -> TokenPojo.getInstance().getAccessToken() != null);
        return hub;
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Waits until a start is queued. getNextStartedActivity then consumes it, so calling next
        // again on the same screen waits for a new start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the flow went to a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps its extras, such as abha_data, on the new screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static AadhaarConsentCollection consent(String a1, String a2, String a3, boolean agree) {
        AbhaActivity hub = session();
        hub.findViewById(R.id.btnCreateAbha).performClick();
        AadhaarConsentCollection consent = next(hub, AadhaarConsentCollection.class);
        // Waits until the consent screen has fetched the session's public key before filling the
        // boxes.
        waitFor(() -> TokenPojo.getInstance().getPublicKey() != null);
        ((EditText) consent.findViewById(R.id.etAadhaar1)).setText(a1);
        ((EditText) consent.findViewById(R.id.etAadhaar2)).setText(a2);
        ((EditText) consent.findViewById(R.id.etAadhaar3)).setText(a3);
        ((CheckBox) consent.findViewById(R.id.cbAgree)).setChecked(agree);
        // Returns without waiting. Callers either wait for the next screen or read the validation
        // dialog.
        consent.findViewById(R.id.btnProceed).performClick();
        return consent;
    }

    /** Creates the ABHA of a registered Aadhaar holder with the OTP the stand-in printed; gives the next screen. */
    static AbhaCommunicationDetails createAbha(String aadhaar, String linkedMobile) {
        // The 12 digits are split 4-4-4 to fill the three boxes; for example, 234567890123 becomes
        // 2345, 6789 and 0123.
        AadhaarAuthentication otp = next(consent(aadhaar.substring(0, 4), aadhaar.substring(4, 8), aadhaar.substring(8), true), AadhaarAuthentication.class);
        // The OTP info line must end with the last four digits of the linked mobile and a period,
        // for example "3210.".
        assertTrue(((TextView) otp.findViewById(R.id.tvOtpInfo)).getText().toString().endsWith(linkedMobile.substring(6) + "."));
        ((EditText) otp.findViewById(R.id.etOtp)).setText(backend.abha.sentOtps.get(linkedMobile));
        ((EditText) otp.findViewById(R.id.etMobile)).setText(linkedMobile);
        // Entering the linked mobile itself leads straight to the email screen, while
        // createAbhaWithMobile needs a second OTP.
        otp.findViewById(R.id.btnValidate).performClick();
        return next(otp, AbhaCommunicationDetails.class);
    }

    @Test
    public void hubGetsASessionAndOpensCreateAndFind() {
        AbhaActivity hub = session();
        hub.findViewById(R.id.stepTwo).performClick();
        // Tapping step two must show its content.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.stepTwoContent).getVisibility());
        hub.findViewById(R.id.btnFindAbha).performClick();
        assertEquals("com.zalvitia.hp.origami.activities.abha.activity.VerifyAbhaActivity",
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void abhaIsCreatedGetsASuggestedAddressAndEndsOnItsProfileAndCard() throws Exception {
        AbhaCommunicationDetails email = createAbha("234567890123", "9876543210");
        CreateAbhaResponse created = (CreateAbhaResponse) email.getIntent().getSerializableExtra("abha_data");
        // Only the length of the ABHA number is checked: 17 characters.
        assertEquals(17, created.getAbhaProfile().getAbhaNumber().length());
        ((EditText) email.findViewById(R.id.etEmail)).setText("asha@example.com");
        email.findViewById(R.id.btnVerifyEmail).performClick();
        AbhaAddress address = next(email, AbhaAddress.class);
        // The toast is read after the address screen is built, so it was raised by the email
        // screen's verify step.
        assertEquals("A verification link was sent to asha@example.com.", ShadowToast.getTextOfLatestToast());
        ChipGroup suggestions = address.findViewById(R.id.chipGroupSuggestions);
        // The suggestions arrive asynchronously. Tapping the first chip copies it into the address
        // box.
        waitFor(() -> suggestions.getChildCount() > 0);
        suggestions.getChildAt(0).performClick();
        assertEquals("asha.verma", ((EditText) address.findViewById(R.id.etAbhaAddress)).getText().toString());
        address.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The saved address gains the @sbx suffix, while the box held only the name part.
        assertEquals("ABHA address asha.verma@sbx saved.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_result)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        // The profile screen opens only after OK is tapped on the save dialog.
        AbhaProfileSection profile = next(address, AbhaProfileSection.class);
        assertEquals(created.getAbhaProfile().getAbhaNumber(), ((TextView) profile.findViewById(R.id.tvAbhaNumber)).getText().toString());
        assertEquals("asha.verma@sbx", ((TextView) profile.findViewById(R.id.tvAbhaAddress)).getText().toString());
        assertEquals("Welcome, Asha Verma", ((TextView) profile.findViewById(R.id.tvWelcome)).getText().toString());
        assertEquals("Female", ((TextView) profile.findViewById(R.id.tvGender)).getText().toString());

        profile.findViewById(R.id.btnViewProfile).performClick();
        AbhaProfileSectionComplete full = next(profile, AbhaProfileSectionComplete.class);
        assertEquals(View.VISIBLE, full.findViewById(R.id.tvVerified).getVisibility());
        assertEquals("15-08-1990", ((TextView) full.findViewById(R.id.tvDob)).getText().toString());
        assertTrue(((RecyclerView) full.findViewById(R.id.rvLocalized)).getAdapter().getItemCount() > 0);

        // Cleared before the download, so exactly one abha_card_ file is expected afterwards.
        clearFileProviderCache();
        profile.findViewById(R.id.btnDownload).performClick();
        waitFor(() -> {
            Intent opened = shadowOf(profile).getNextStartedActivity();
            // Either a PDF viewer intent or a chooser counts as opening the card.
            return opened != null && ("application/pdf".equals(opened.getType()) || Intent.ACTION_CHOOSER.equals(opened.getAction()));
        });
        assertEquals(1, profile.getCacheDir().listFiles((dir, name) -> name.startsWith("abha_card_")).length);
    }

    /** Creates the ABHA of a registered Aadhaar holder with another mobile, verified by its own OTP. */
    static AbhaCommunicationDetails createAbhaWithMobile(String aadhaar, String linkedMobile, String mobile) {
        AadhaarAuthentication otp = next(consent(aadhaar.substring(0, 4), aadhaar.substring(4, 8), aadhaar.substring(8), true), AadhaarAuthentication.class);
        ((EditText) otp.findViewById(R.id.etOtp)).setText(backend.abha.sentOtps.get(linkedMobile));
        ((EditText) otp.findViewById(R.id.etMobile)).setText(mobile);
        otp.findViewById(R.id.btnValidate).performClick();
        // Validating with a mobile other than the linked one makes the service send that mobile
        // its own OTP. Its arrival in sentOtps shows that the request went out.
        waitFor(() -> backend.abha.sentOtps.containsKey(mobile));
        ((EditText) otp.findViewById(R.id.etOtp)).setText(backend.abha.sentOtps.get(mobile));
        // The second OTP goes through btnVerifyOtp, not btnValidate.
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        return next(otp, AbhaCommunicationDetails.class);
    }

    @Test
    public void aMobileThatIsNotTheLinkedOneIsVerifiedByItsOwnOtp() {
        AbhaCommunicationDetails email = createAbhaWithMobile("567890123456", "9988776655", "9000011111");
        // The profile carries the newly verified mobile, not the Aadhaar-linked one.
        assertEquals("9000011111", ((CreateAbhaResponse) email.getIntent().getSerializableExtra("abha_data")).getAbhaProfile().getMobile());
    }

    @Test
    public void aadhaarBoxesAreChecked() {
        // Each consent call builds a fresh hub and session. The agree box is checked before the
        // digit boxes, so this case leaves only the box unticked.
        consent("2345", "6789", "0123", false);
        assertEquals("Please agree to terms", dialogText());
        consent("2345", "", "0123", true);
        assertEquals("Please Enter Complete Aadhaar Number.", dialogText());
        consent("2345", "678", "0123", true);
        // 678 has three digits, which fails the per-box length check rather than the empty-box
        // check.
        assertEquals("Each Field must be 4 Digits", dialogText());
    }

    @Test
    public void aWrongOtpOrAShortOneIsRefused() {
        AadhaarAuthentication otp = next(consent("2345", "6789", "0123", true), AadhaarAuthentication.class);
        ((EditText) otp.findViewById(R.id.etMobile)).setText("9876543210");
        ((EditText) otp.findViewById(R.id.etOtp)).setText("123");
        otp.findViewById(R.id.btnValidate).performClick();
        // A three-digit OTP is refused by its length alone.
        assertEquals("The OTP must have 6 digits.", dialogText());
        String right = backend.abha.sentOtps.get("9876543210");
        ((EditText) otp.findViewById(R.id.etOtp)).setText(right.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnValidate).performClick();
        assertEquals("Invalid OTP. Please try again.", dialogText());
    }

    @Test
    public void anInvalidEmailIsRefused() {
        AbhaCommunicationDetails email = createAbha("234567890123", "9876543210");
        ((EditText) email.findViewById(R.id.etEmail)).setText("asha@");
        email.findViewById(R.id.btnVerifyEmail).performClick();
        assertEquals("Enter valid email", dialogText());
    }

    @Test
    public void whatTheAppEncryptsTheStandInReads() throws Exception {
        session();
        AadhaarConsentCollection consent = Robolectric.buildActivity(AadhaarConsentCollection.class).setup().get();
        waitFor(() -> TokenPojo.getInstance().getPublicKey() != null);
        // The Aadhaar number is sealed with the session's public key and the algorithm that
        // getMethrdAlgo returns, and the service must recover the same 12 digits.
        String sealed = AbhaCrypto.encrypt("234567890123", TokenPojo.getInstance().getPublicKey(), TokenPojo.getInstance().getMethrdAlgo());
        assertEquals("234567890123", backend.abha.decrypt(sealed));
        String body = new AESCryptoP().encrypt("{\"appId\":\"YOUR_APP_ID\"}");
        // The AESCryptoP output must decrypt with the service's KEY and IV to the same JSON,
        // checked here by its appId field.
        assertEquals("YOUR_APP_ID", Backend.decrypt(body, AbhaService.KEY, AbhaService.IV).get("appId").getAsString());
        assertNotNull(consent);
    }
}
