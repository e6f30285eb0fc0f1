/*
 * Opens the older entry screen directly and checks where each control leads. next clicks a view
 * and returns the class the click started, popping that intent. cancelled clicks a social login,
 * answers the sign-in screen it started for a result with RESULT_CANCELED, and returns the toast
 * the screen then shows. The fan must stay signed out and the progress dialog must be closed.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older entry screen (nothing starts it; opened as the system would): its ways on. */
@RunWith(RobolectricTestRunner.class)
public class LoginSignupActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Clicks the view and reads the activity it queued; the intent is consumed, so each call sees
     * only its own click.
     */
    private static String next(LoginSignupActivity screen, int view) {
        screen.findViewById(view).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void emailSignUpAndSkipOpenTheirScreens() {
        LoginSignupActivity screen = TestApp.open(LoginSignupActivity.class, new Intent());

        // E-mail opens the password login, sign-up opens the sign-up screen, and skip enters the
        // home screen as a guest.
        assertEquals(LoginActivity.class.getName(), next(screen, R.id.ll_email));
        assertEquals(SignupActivity.class.getName(), next(screen, R.id.tv_signup));
        assertEquals(HomeScreen.class.getName(), next(screen, R.id.tv_skip));
    }

    /** Clicks the login view, cancels the sign-in screen it opens, and returns the toast shown. */
    private static String cancelled(int view, String signIn) {
        LoginSignupActivity screen = TestApp.open(LoginSignupActivity.class, new Intent());
        screen.findViewById(view).performClick();
        // Both social logins start their sign-in for a result; the intent's text must name the
        // expected component or action, which tells Facebook's from Google's.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(started.intent.toString(), started.intent.toString().contains(signIn));

        // A cancel with no data, as the sign-in screen gives when the fan backs out.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        TestApp.run(1);

        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
        // The progress dialog shown during sign-in must be dismissed once the cancel has been
        // handled.
        assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aCancelledGoogleOrFacebookLoginLeavesTheFanSignedOut() {
        // A cancelled Facebook login toasts "Cancel", while a cancelled Google login falls back to
        // the app's generic "something wrong" string.
        assertEquals("Cancel", cancelled(R.id.ll_facebook, "com.facebook.FacebookActivity"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_something_wrong),
                cancelled(R.id.ll_google, "com.google.android.gms.auth.GOOGLE_SIGN_IN"));
    }
}
