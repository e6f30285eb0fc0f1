/*
 * Registers e-mail accounts through the sign-up screen, reached from the login screen's switch
 * link. Each outcome is checked by logging in directly against the backend: 200 means the account
 * exists with that password, and 401 means it does not. Every test starts from fill(), which opens
 * both screens, enters the same name, password and terms, and taps sign up once. Only the e-mail
 * address and the age box vary between tests.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Registering an e-mail account on the older sign-up screen (opened from the login screen). */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Runs before each test, so every screen opened finds an ANDROID_ID in the secure settings.
     */
    @Before
    public void setDeviceId() throws Exception {
        // the device's id, which the e-mail login and sign-up send
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b7c9d1e3a4b6c");
    }

    private static SignupActivity fill(String email, boolean adult) {
        // The login screen needs no extras. Its switch link starts the sign-up screen, and the
        // intent it started is reused to open that screen.
        LoginActivity login = TestApp.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_switch).performClick();
        SignupActivity signup = TestApp.open(SignupActivity.class, shadowOf(login).getNextStartedActivity());
        ((EditText) signup.findViewById(R.id.et_name)).setText("Tara Singh");
        ((EditText) signup.findViewById(R.id.et_email)).setText(email);
        ((EditText) signup.findViewById(R.id.et_password)).setText("first1pass");
        ((CheckBox) signup.findViewById(R.id.cb_terms)).setChecked(true);
        ((CheckBox) signup.findViewById(R.id.cb_18yrs)).setChecked(adult);
        signup.findViewById(R.id.bt_signup).performClick();
        // Gives the sign-up call time to finish, so its dialog or toast exists when fill()
        // returns.
        TestApp.run(2);
        return signup;
    }

    /**
     * Logs in directly through the backend and returns only the HTTP status code.
     */
    private static int login(String email, String password) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        body.put("identity", "email");
        return PostApiClient.get().login(body, "3.0.9").execute().code();
    }

    @Test
    public void aNewFanRegistersAndIsSentToLogIn() throws IOException {
        SignupActivity signup = fill("tara@mail.example", true);

        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("You have registered successfully. Please log in to continue.",
                ((TextView) done.findViewById(R.id.tv_descrip)).getText().toString());
        // Closing the success dialog sends the fan to the login screen and finishes the sign-up
        // screen.
        done.findViewById(R.id.btn_done).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signup.isFinishing());
        // The new account accepts the password entered in fill().
        assertEquals(200, login("tara@mail.example", "first1pass"));
    }

    @Test
    public void anAddressAlreadyTakenIsRefused() throws IOException {
        SignupActivity signup = fill("riya@fans.example", true);

        assertEquals("Sign Up failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());
        // riya's seeded account still refuses the password from the failed sign-up, which shows
        // the attempt did not overwrite it.
        assertEquals("the seeded account keeps its own sign-in", 401, login("riya@fans.example", "first1pass"));
    }

    @Test
    public void nothingIsSentWithoutTheAgeConfirmation() throws IOException {
        // With the age box unticked, the screen refuses the sign-up with a toast and stays open.
        // No account is created, hence the 401.
        SignupActivity signup = fill("tara@mail.example", false);

        assertEquals("You must be at least 18 years old in order to use this app", ShadowToast.getTextOfLatestToast());
        assertFalse(signup.isFinishing());
        assertEquals(401, login("tara@mail.example", "first1pass"));
    }

    @Test
    public void aReferralStillCountsWhenTheSignUpSucceedsOnlyAtTheSecondTry() throws IOException {
        // A referrer id is stored before signing up, and it has to survive the first, refused
        // attempt.
        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("referrer_id", "fan-2").apply();
        SignupActivity signup = fill("riya@fans.example", true);
        assertEquals("Sign Up failed", ShadowToast.getTextOfLatestToast());

        ((EditText) signup.findViewById(R.id.et_email)).setText("tara@mail.example");
        // Taps sign up a second time on the same screen, now with a free address.
        signup.findViewById(R.id.bt_signup).performClick();
        TestApp.run(2);

        String referrer = TestApp.signIn("arjun@fans.example");
        // The assertion message splits the expected 65 into 40 and 25. The test treats arjun's
        // account as the one the stored referrer id names.
        assertEquals("40 coins and the referral's 25", "65",
                String.valueOf(PostApiClient.get().getCoinsXp(referrer, "3.0.9").execute().body().data.coins));
    }
}
