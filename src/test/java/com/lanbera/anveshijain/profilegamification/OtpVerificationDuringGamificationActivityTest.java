/*
 * Tests OtpVerificationDuringGamificationActivity, the screen ProfileGamificationActivity starts
 * for result with RQ_VERIFY_OTP to confirm an e-mail address or a mobile number. Each test opens
 * the form, clicks a field to get the started intent, opens the verification screen from it,
 * submits to send a code, and enters the code read from LocalServers.backend(). The screen's
 * result code and intent are checked, and where the form must react, that result is handed back to
 * it with receiveResult. atBackend reads the stored profile through PostApiClient, so the tests
 * check what the server saved as well as local state.
 */
package com.lanbera.anveshijain.profilegamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.UserData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Verifying an e-mail address or a mobile number from the profile completion form. */
@RunWith(RobolectricTestRunner.class)
public class OtpVerificationDuringGamificationActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private static UserData atBackend() throws IOException {
        // Runs the profile call synchronously with the token of whoever is signed in at that
        // moment, so each call reflects the current login.
        return PostApiClient.get().getUserProfileV2(SingletonUserInfo.getInstance().getUserToken(), "3.0.9")
                .execute().body().data.customer;
    }

    /** The form's field is clicked; returns the verification screen it opens for its result. */
    private static ShadowActivity.IntentForResult clickField(ProfileGamificationActivity form, int field, String value) {
        ((EditText) form.findViewById(field)).setText(value);
        // Clicking the field itself is what starts verification; checking the request code makes
        // sure the result can later be routed back to the form through receiveResult.
        form.findViewById(field).performClick();
        ShadowActivity.IntentForResult verify = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ProfileGamificationActivity.RQ_VERIFY_OTP, verify.requestCode);
        return verify;
    }

    private static void enterOtp(OtpVerificationDuringGamificationActivity screen, String otp) {
        ((EditText) screen.findViewById(R.id.otp_input)).setText(otp);
        // enterOtp asserts nothing itself; callers check the result code or an error text after
        // it.
        screen.findViewById(R.id.btn_submit).performClick();
        TestApp.run(2);
    }

    @Test
    public void aFanWhoLoggedInByMobileVerifiesAnEmailAndEarnsCoins() throws IOException {
        // A mobile OTP login leaves a signed-in user whose e-mail address has not yet been
        // verified.
        LoginActivityV2Test.verify(LoginActivityV2Test.requestOtp(true, "9812345678"),
                LocalServers.backend().lastOtp("+919812345678"));
        ProfileGamificationActivity form = TestApp.open(ProfileGamificationActivity.class, new Intent());
        ShadowActivity.IntentForResult verify = clickField(form, R.id.et_email, "tara@mail.example");
        OtpVerificationDuringGamificationActivity screen =
                TestApp.open(OtpVerificationDuringGamificationActivity.class, verify.intent);
        assertTrue(TestApp.text(screen).contains("EMAIL VERIFICATION"));

        // This first submit only sends the code to the address; the submit inside enterOtp then
        // checks the code.
        screen.findViewById(R.id.btn_submit).performClick();
        TestApp.run(2);
        assertTrue(TestApp.text(screen).contains("OTP sent to tara@mail.example"));
        enterOtp(screen, LocalServers.backend().lastOtp("tara@mail.example"));

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(SingletonUserInfo.getInstance().getIsEmailVerified());
        assertEquals("tara@mail.example", SingletonUserInfo.getInstance().getVerifiedEmailAddress());
        UserData saved = atBackend();
        assertEquals("tara@mail.example", saved.email);
        assertTrue(saved.email_verified);
        // The form does not see the screen's result on its own, so the result code and intent are
        // handed back; only then does it show the reward and lock the field.
        shadowOf(form).receiveResult(verify.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        TestApp.run(1);
        assertTrue(TestApp.text(form).contains("You have earned 25 coins for email verification."));
        assertFalse("the verified address is locked", form.findViewById(R.id.et_email).isEnabled());
    }

    @Test
    public void aMobileNumberIsVerifiedOnlyWithTenDigitsAndTheRightOtp() throws IOException {
        TestApp.signIn("tara@mail.example");
        ProfileGamificationActivity form = TestApp.open(ProfileGamificationActivity.class, new Intent());
        OtpVerificationDuringGamificationActivity screen = TestApp.open(OtpVerificationDuringGamificationActivity.class,
                clickField(form, R.id.et_mobile, "981234567").intent);
        // The number set on the form has nine digits, so the screen shows the length error and
        // keeps Submit disabled until ten digits are typed into its own field.
        assertTrue(TestApp.text(screen).contains("Mobile number should be 10 digits long"));
        assertFalse(screen.findViewById(R.id.btn_submit).isEnabled());

        ((EditText) screen.findViewById(R.id.et_phone_num)).setText("9812345678");
        screen.findViewById(R.id.btn_submit).performClick();
        TestApp.run(2);
        // The code is stored under the number with +91 in front, matching the mobile_code extra
        // checked below.
        String otp = LocalServers.backend().lastOtp("+919812345678");
        // A different code is tried first; mobile_verified must still be false at the backend
        // afterwards, so a refused code saves nothing.
        enterOtp(screen, otp.equals("111111") ? "222222" : "111111");
        assertTrue(TestApp.text(screen).contains("The OTP entered is invalid or has expired."));
        assertFalse(atBackend().mobile_verified);
        // The same screen then accepts the right code without being reopened.
        enterOtp(screen, otp);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("9812345678", result.getStringExtra("value"));
        assertEquals("+91", result.getStringExtra("mobile_code"));
        assertEquals("9812345678", SingletonUserInfo.getInstance().getVerifiedMobileNum());
        assertTrue(atBackend().mobile_verified);
    }

    @Test
    public void updateAsksToVerifyTheMobileOnceAndThenSendsTheProfile() throws IOException {
        TestApp.signIn("kabir@fans.example");
        // HomeScreen is opened before the form, the same order ProfileGamificationActivityTest
        // uses in its setup.
        TestApp.open(HomeScreen.class, new Intent());
        ProfileGamificationActivity form = TestApp.open(ProfileGamificationActivity.class, new Intent());
        // Update on this profile shows an AlertDialog first, and its positive button is what
        // starts the verification screen for result.
        form.findViewById(R.id.tv_update_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(1);
        ShadowActivity.IntentForResult verify = shadowOf(form).getNextStartedActivityForResult();
        OtpVerificationDuringGamificationActivity screen =
                TestApp.open(OtpVerificationDuringGamificationActivity.class, verify.intent);
        // Nothing is typed on this screen, so the number it sends to comes with the intent, and
        // the code is read back under +919800000004.
        screen.findViewById(R.id.btn_submit).performClick();
        TestApp.run(2);
        enterOtp(screen, LocalServers.backend().lastOtp("+919800000004"));

        // Once the verified result is back, the form sends the profile, finishes with RESULT_OK,
        // and the backend marks the profile completed.
        shadowOf(form).receiveResult(verify.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        TestApp.run(2);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        assertTrue(atBackend().profile_completed);
    }
}
