/*
 * Checks what SingletonUserInfo keeps across a simulated process restart and what logging out
 * removes. Each test signs a fan in through the OTP login helpers against the local stub servers
 * and acts on a screen. It then calls restartApp to build a fresh RazrApplication on the same base
 * context, so the singleton is rebuilt from stored data. Finally, startScreenAfterSplash confirms
 * where a fresh launch routes the fan: HomeScreen when signed in with the terms accepted, and
 * LoginActivityV2 after logout.
 */
package com.lanbera.anveshijain.commonclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ActivityTermsAcceptance;
import com.lanbera.anveshijain.activity.HomeScreen;
import com.lanbera.anveshijain.activity.ProfileActivityNew;
import com.lanbera.anveshijain.activity.SplashActivity;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2;
import com.lanbera.anveshijain.profilegamification.LoginActivityV2Test;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the app keeps of the signed-in fan when it is started again, and what logging out forgets. */
@RunWith(RobolectricTestRunner.class)
public class SingletonUserInfoTest {

    /**
     * Starts the local stub servers around each test; logIn and the OTP lookup depend on them.
     */
    @Rule
    public final TestRule servers = TestApp.servers();

    /** A new process: a new Application on the same files, created as the system creates it. */
    private static void restartApp() {
        RazrApplication app = new RazrApplication();
        // attachBaseContext must come before onCreate, as the system orders it, so onCreate reads
        // the same preferences and files that the previous instance wrote.
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
    }

    /** Where the splash screen of a fresh start sends the fan. */
    private static String startScreenAfterSplash() {
        SplashActivity splash = TestApp.open(SplashActivity.class, new Intent());
        // Lets the splash screen's pending work run before its next started activity is read.
        TestApp.run(2);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private static void logIn(boolean mobile, String address, String otpAddress) {
        // Requests an OTP for the address, then verifies with the last OTP the stub backend issued
        // for otpAddress; for a mobile number that key carries the country prefix, which is why
        // the two arguments can differ.
        LoginActivityV2Test.verify(LoginActivityV2Test.requestOtp(mobile, address),
                LocalServers.backend().lastOtp(otpAddress));
    }

    @Test
    public void aRestartedAppStillHasTheSignedInFanAndTheAcceptedTerms() {
        logIn(true, "9800000003", "+919800000003");
        // The terms are accepted after login so the restart can be checked to keep both the
        // acceptance and its version.
        ActivityTermsAcceptance terms = TestApp.open(ActivityTermsAcceptance.class, new Intent());
        ((CheckBox) terms.findViewById(R.id.cbGuidelinesAcceptance)).setChecked(true);
        terms.findViewById(R.id.btnAcceptContinue).performClick();
        TestApp.run(2);
        SingletonUserInfo before = SingletonUserInfo.getInstance();
        String token = before.getUserToken();

        restartApp();

        SingletonUserInfo after = SingletonUserInfo.getInstance();
        // assertNotSame proves the restart really built a new singleton, so the equal values below
        // come from storage and not from the old object.
        assertNotSame(before, after);
        assertEquals(token, after.getUserToken());
        assertEquals("Sana", after.getUserDetails().first_name);
        assertEquals("150", after.getWalletBalance());
        assertTrue(after.getIsEmailVerified());
        assertEquals("sana@fans.example", after.getVerifiedEmailAddress());
        assertTrue(after.getIsMobileVerified());
        assertEquals("9800000003", after.getVerifiedMobileNum());
        assertTrue(after.getTncAcceptance());
        assertEquals("2", after.getTncAcceptanceVersion());
        assertEquals(HomeScreen.class.getName(), startScreenAfterSplash());
    }

    @Test
    public void loggingOutFromTheProfileForgetsTheFanForGoodButKeepsTheArtistConfig() {
        logIn(false, "riya@fans.example", "riya@fans.example");
        ProfileActivityNew profile = TestApp.open(ProfileActivityNew.class, ProfileActivityNew.makeIntent());

        // The click alone only asks for confirmation; the fan is logged out by the OK button in
        // the dialog that follows.
        profile.findViewById(R.id.ll_txt_log_out).performClick();
        assertTrue(TestApp.text(profile).contains("Are you sure you want to log out?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestApp.run(1);

        assertEquals(LoginActivityV2.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        restartApp();
        SingletonUserInfo user = SingletonUserInfo.getInstance();
        assertFalse(user.isUserLoggedIn());
        assertNull(user.getUserDetails());
        assertEquals("0", user.getWalletBalance());
        assertFalse(user.getIsEmailVerified());
        assertNull(user.getVerifiedEmailAddress());
        assertFalse(user.getIsMobileVerified());
        // The artist config survives logout, unlike each fan field checked above.
        assertNotNull(user.getArtistConfigDetails());
        assertEquals(LoginActivityV2.class.getName(), startScreenAfterSplash());
    }
}
