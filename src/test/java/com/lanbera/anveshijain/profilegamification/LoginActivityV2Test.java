/*
 * Drives LoginActivityV2 and the OTP screen it starts, against local stub servers. requestOtp and
 * verify are public static helpers that other test classes in this package reuse: requestOtp types
 * an address, clicks Next and opens the started OtpVerificationActivityV2, and verify types a
 * code, clicks Verify and returns whatever activity that screen starts. Codes are read back from
 * LocalServers.backend(), so no test hard-codes one. The social-login tests hand a cancelled
 * result back to the login screen and check that nobody ends up signed in.
 */
package com.lanbera.anveshijain.profilegamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.lanbera.anveshijain.AppRunner;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ActivityDOBVerification;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the login screen: e-mail or mobile OTP, and the social logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityV2Test {

    @Rule
    public final TestRule servers = TestApp.servers();

    /** Types the address, clicks Next and returns the OTP screen the login screen starts. */
    public static OtpVerificationActivityV2 requestOtp(boolean mobile, String address) {
        LoginActivityV2 login = TestApp.open(LoginActivityV2.class, new Intent());
        // For a mobile login the phone option is clicked first, and the ternary below then sends
        // the text to et_phone instead of et_email.
        if (mobile) {
            login.findViewById(R.id.rb_phone).performClick();
        }
        ((EditText) login.findViewById(mobile ? R.id.et_phone : R.id.et_email)).setText(address);
        // Checking that Next is enabled before clicking it tells a validation failure apart from a
        // click that did nothing.
        assertTrue(login.findViewById(R.id.btn_next).isEnabled());
        login.findViewById(R.id.btn_next).performClick();
        // TestApp.run(2) is called so the work started by Next completes before the started
        // activity is read.
        TestApp.run(2);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("Next opens the OTP screen once the OTP is sent", next);
        assertEquals(OtpVerificationActivityV2.class.getName(), next.getComponent().getClassName());
        // The OTP screen is built from the exact intent the login screen started, so it gets
        // whatever extras that screen put on it.
        return TestApp.open(OtpVerificationActivityV2.class, next);
    }

    /** Types the OTP, clicks Verify and returns the screen started after it. */
    public static Intent verify(OtpVerificationActivityV2 otpScreen, String otp) {
        ((EditText) otpScreen.findViewById(R.id.otp_input)).setText(otp);
        assertTrue(otpScreen.findViewById(R.id.btn_verify).isEnabled());
        otpScreen.findViewById(R.id.btn_verify).performClick();
        TestApp.run(3);
        // Returns null when the OTP screen started nothing, which is how callers see a refused
        // code.
        return shadowOf(otpScreen).getNextStartedActivity();
    }

    @Test
    public void aNewFanLogsInByEmailOtpAndIsAskedTheDateOfBirth() {
        // The mixed-case address is typed on purpose: the OTP screen and the stored user are both
        // expected to hold it in lower case, and lastOtp is looked up under that form.
        OtpVerificationActivityV2 otpScreen = requestOtp(false, "New.Fan@Mail.example");
        assertTrue(TestApp.text(otpScreen).contains("new.fan@mail.example"));

        Intent next = verify(otpScreen, LocalServers.backend().lastOtp("new.fan@mail.example"));

        assertEquals(ActivityDOBVerification.class.getName(), next.getComponent().getClassName());
        SingletonUserInfo user = SingletonUserInfo.getInstance();
        assertTrue(user.isUserLoggedIn());
        assertEquals("new.fan@mail.example", user.getUserDetails().email);
        assertEquals("the sign-up reward is in the wallet", "50", user.getWalletBalance());
        assertTrue(otpScreen.isFinishing());
    }

    @Test
    public void aKnownFanLogsInByMobileOtpAndGoesHome() {
        OtpVerificationActivityV2 otpScreen = requestOtp(true, "9800000003");

        // The number is typed without a prefix but its code is looked up under +91 followed by the
        // ten digits, so the app is expected to add the country code.
        Intent next = verify(otpScreen, LocalServers.backend().lastOtp("+919800000003"));

        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("Sana", SingletonUserInfo.getInstance().getUserDetails().first_name);
        assertEquals("150", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void googleLoginFailsWithoutPlayServicesAndTheFanStaysSignedOut() {
        LoginActivityV2 login = TestApp.open(LoginActivityV2.class, new Intent());
        login.findViewById(R.id.btn_google_login).performClick();
        // The Google button starts an activity for result; handing back RESULT_CANCELED with no
        // data is what the login screen receives when Play Services is absent here.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();

        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        TestApp.run(1);

        assertEquals("Google sign in failed:(", ShadowToast.getTextOfLatestToast());
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
    }

    @Test
    public void aCancelledFacebookLoginLeavesTheFanSignedOut() {
        LoginActivityV2 login = TestApp.open(LoginActivityV2.class, new Intent());
        login.findViewById(R.id.btn_facebook_login).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        // The Facebook SDK's own activity is started while a progress dialog shows, and the
        // cancelled result must dismiss that dialog.
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        TestApp.run(1);

        assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
    }

    @Test
    public void withTruecallerOnThePhoneItsRowShowsAndSaysWhenTruecallerCannotBeReached() throws Exception {
        PackageInfo truecaller = new PackageInfo();
        truecaller.packageName = "com.truecaller";
        // Registering a package named com.truecaller with the shadow package manager is what makes
        // the login screen show its row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(truecaller);

        // The login screen is taken from the activities AppRunner.run(2, ...) returns, at index 1,
        // instead of being opened with TestApp.open.
        LoginActivityV2 login = (LoginActivityV2) AppRunner.run(2, activity -> { }).get(1);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_truecaller).getVisibility());

        login.findViewById(R.id.layout_truecaller).performClick();
        TestApp.run(1);
        // With the service unreachable, the screen shows the connection message and signs nobody
        // in.
        assertTrue(TestApp.text(login).contains("Please check your internet connection and try again."));
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
    }

    @Test
    public void nextStaysDisabledUntilTheEmailIsValid() {
        LoginActivityV2 login = TestApp.open(LoginActivityV2.class, new Intent());
        ((EditText) login.findViewById(R.id.et_email)).setText("fan@mail");
        // The address typed just above has no dot after the @, so Next stays disabled; adding the
        // .example part enables it.
        assertFalse(login.findViewById(R.id.btn_next).isEnabled());
        ((EditText) login.findViewById(R.id.et_email)).setText("fan@mail.example");
        assertTrue(login.findViewById(R.id.btn_next).isEnabled());
    }
}
