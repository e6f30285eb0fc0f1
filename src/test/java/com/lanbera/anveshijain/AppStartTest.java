/*
 * Drives the app from its launcher activity with AppRunner.run and checks the order of the
 * activities it starts. The servers rule starts LocalServers before each test and stops it after.
 * The first test only watches the first two screens. The second plays a fan through e-mail login,
 * OTP entry and the terms screen by filling and clicking views in the Screen callback. It then
 * clears the user, signs the same address in directly and reopens the home screen.
 */
package com.lanbera.anveshijain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanbera.anveshijain.activity.ActivityTermsAcceptance;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.HomeScreenTest;
import com.lanbera.anveshijain.activity.SplashActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.anveshijain.profilegamification.OtpVerificationActivityV2;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The start, as the README's start command does it: with no account stored, splash then login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void withNoAccountTheAppShowsSplashThenLoginWithTheArtistConfigFromTheBackend() throws Exception {
        // A limit of 2 stops after the login screen even if more would start. The empty callback
        // still gives each screen its second of looper time before the next start is looked for.
        List<Activity> shown = AppRunner.run(2, activity -> { });

        assertEquals(SplashActivity.class, shown.get(0).getClass());
        assertEquals(LoginActivityV2.class, shown.get(1).getClass());
        assertNotNull("the login screen's config call is answered by the stand-in backend",
                SingletonUserInfo.getInstance().getArtistConfigDetails());
        assertEquals("3.0.9", SingletonUserInfo.getInstance().getArtistConfigDetails().android_version_name);
    }

    @Test
    public void aFanWhoAcceptedOlderTermsAcceptsTheCurrentOnesOnSignInAndIsNotAskedAgain() throws Exception {
        String email = "sana@fans.example";
        // The limit is six because HomeScreen appears twice, before and after the terms screen; a
        // lower limit would stop the run early.
        List<Activity> shown = AppRunner.run(6, activity -> {
            if (activity instanceof LoginActivityV2) {
                ((EditText) activity.findViewById(R.id.et_email)).setText(email);
                activity.findViewById(R.id.btn_next).performClick();
            } else if (activity instanceof OtpVerificationActivityV2) {
                ((EditText) activity.findViewById(R.id.otp_input)).setText(LocalServers.backend().lastOtp(email));
                activity.findViewById(R.id.btn_verify).performClick();
            } else if (activity instanceof ActivityTermsAcceptance) {
                ((CheckBox) activity.findViewById(R.id.cbGuidelinesAcceptance)).setChecked(true);
                activity.findViewById(R.id.btnAcceptContinue).performClick();
            }
        });

        assertEquals(Arrays.asList(SplashActivity.class, LoginActivityV2.class, OtpVerificationActivityV2.class,
                HomeScreen.class, ActivityTermsAcceptance.class, HomeScreen.class),
                Arrays.asList(shown.stream().map(Object::getClass).toArray()));
        // The expected sequence alone would also pass if the final HomeScreen started and then
        // finished itself, so that is checked separately.
        assertFalse(shown.get(5).isFinishing());

        // With the in-memory user cleared and a fresh sign-in, only what the backend stored can
        // decide whether the terms screen is asked for again. The reopened home screen must stay
        // open.
        SingletonUserInfo.getInstance().clearUserDetails();
        TestApp.signIn(email);
        assertFalse("the backend keeps the accepted version", HomeScreenTest.open(null).isFinishing());
    }
}
