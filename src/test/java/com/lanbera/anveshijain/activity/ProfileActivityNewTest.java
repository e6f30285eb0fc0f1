/*
 * Robolectric tests of ProfileActivityNew. Two tests sign a fan in by OTP through
 * LoginActivityV2Test, using the code the local backend last issued, and check the profile screen
 * and log out. The third test creates an e-mail account through the API, logs in on LoginActivity
 * and changes the password through the profile's dialog. The login() helper then calls the login
 * API directly, so the HTTP codes show which password the backend accepts.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2Test;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.stub.server.LocalServers;

import io.branch.referral.Branch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The fan's own profile: what it shows, and changing the password of an e-mail account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityNewTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Runs before each test, so every login in this class sees the same ANDROID_ID.
     */
    @Before
    public void setDeviceId() throws Exception {
        // the device's id, which the password login sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b7c9d1e3a4b6c");
    }

    @Test
    public void theProfileShowsTheSignedInFanAndNoPasswordChangeForAnOtpLogin() {
        // Requests an OTP for riya and verifies it with the code the local backend last issued for
        // that address, leaving riya signed in.
        LoginActivityV2Test.verify(LoginActivityV2Test.requestOtp(false, "riya@fans.example"),
                LocalServers.backend().lastOtp("riya@fans.example"));

        ProfileActivityNew profile = TestApp.open(ProfileActivityNew.class, ProfileActivityNew.makeIntent());

        String screen = TestApp.text(profile);
        assertTrue(screen, screen.contains("Riya"));
        assertTrue(screen, screen.contains("Account Id: riya@fans.example"));
        assertTrue(screen, screen.contains("320"));
        assertTrue(screen, screen.contains("SUPER FAN"));
        // For an OTP login the change-password row is not shown.
        assertFalse(profile.findViewById(R.id.ll_change_password).isShown());
    }

    @Test
    public void logOutFromTheProfileOpensTheLoginScreenSignedOut() {
        LoginActivityV2Test.verify(LoginActivityV2Test.requestOtp(false, "riya@fans.example"),
                LocalServers.backend().lastOtp("riya@fans.example"));
        // A precondition: the OTP login has already set a Branch identity, so the log out below
        // runs with one in place.
        assertTrue("the login screen's Branch identity is taken", Branch.getInstance().isUserIdentified());
        ProfileActivityNew profile = TestApp.open(ProfileActivityNew.class, ProfileActivityNew.makeIntent());

        profile.findViewById(R.id.ll_txt_log_out).performClick();
        // btn_ok confirms the log out dialog; the three assertions then expect the login screen to
        // start, no signed-in user, and the profile finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        assertEquals(LoginActivityV2.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
        assertTrue(profile.isFinishing());
    }

    /**
     * Returns the HTTP code of a direct e-mail login: 200 when the password matches and 401 when
     * it does not, as the last test asserts.
     */
    private static int login(String email, String password) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        body.put("identity", "email");
        return PostApiClient.get().login(body, "3.0.9").execute().code();
    }

    /**
     * The same new password goes into the new and confirm fields. The dialog must have closed
     * after TestApp.run, whether the change succeeds or fails. The screen text is returned so the
     * caller can look for the result message.
     */
    private static String changePassword(ProfileActivityNew profile, String old, String chosen) {
        profile.findViewById(R.id.ll_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText(chosen);
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText(chosen);
        dialog.findViewById(R.id.tv_change_password).performClick();
        TestApp.run(2);
        assertFalse(dialog.isShowing());
        return TestApp.text(profile);
    }

    @Test
    public void anEmailAccountChangesItsPasswordOnlyWithTheRightOldOne() throws IOException {
        Map<String, String> signUp = new HashMap<>();
        signUp.put("first_name", "Tara");
        signUp.put("email", "tara@mail.example");
        signUp.put("password", "first1pass");
        signUp.put("password_confirmation", "first1pass");
        signUp.put("identity", "email");
        // Creates the e-mail account through the API; the response is not checked here, and the
        // login below shows it worked.
        PostApiClient.get().createNewUser(signUp, "3.0.9").execute();
        TestApp.open(SplashActivity.class, new Intent());
        LoginActivity login = TestApp.open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_email)).setText("tara@mail.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("first1pass");
        login.findViewById(R.id.bt_login).performClick();
        TestApp.run(2);
        // A successful e-mail login starts HomeScreen.
        assertEquals(HomeScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ProfileActivityNew profile = TestApp.open(ProfileActivityNew.class, ProfileActivityNew.makeIntent());
        // For an e-mail account the change-password row is shown, unlike the OTP case above.
        assertTrue(profile.findViewById(R.id.ll_change_password).isShown());

        assertTrue(changePassword(profile, "wrong1pass", "second2pass").contains("Your old password is incorrect."));
        // After the refusal, the first password still logs in with 200, so nothing changed at the
        // backend.
        assertEquals(200, login("tara@mail.example", "first1pass"));

        assertTrue(changePassword(profile, "first1pass", "second2pass").contains("Your password has been changed."));
        // After the change, the old password gets 401 and the new one 200.
        assertEquals(401, login("tara@mail.example", "first1pass"));
        assertEquals(200, login("tara@mail.example", "second2pass"));
    }
}
