/*
 * Tests the e-mail and password login under Robolectric against the rule's servers. Each login
 * passes through the splash first, types the address and password, clicks login and runs two
 * looper steps for the answer. It then checks the toast, the field error, the next started
 * activity and whether SingletonUserInfo holds a signed-in fan. A last test checks that the
 * sign-up and skip links start their screens.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older e-mail and password login: a wrong password, and an address that is no address. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Runs before every test, so each login and sign-up request carries the same device id.
     */
    @Before
    public void setDeviceId() throws Exception {
        // the device's id, which the e-mail login and sign-up send
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b7c9d1e3a4b6c");
    }

    private static LoginActivity logIn(String email, String password) {
        // the app starts at the splash, which sets the segment id the login sends, and goes on to its login
        shadowOf(TestApp.open(SplashActivity.class, new Intent())).getNextStartedActivity();
        // A fresh login screen is opened directly; the activity the splash queued was only popped,
        // never opened.
        LoginActivity login = TestApp.open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        // Two looper steps let the login request return and its answer reach the screen.
        TestApp.run(2);
        return login;
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // A wrong password is refused by the backend, whose message shows as a toast; no screen
        // starts and no fan is signed in.
        LoginActivity login = logIn("riya@fans.example", "guess1pass");

        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
    }

    @Test
    public void anInvalidAddressIsMarkedAndNotSent() {
        // An address without a domain fails the screen's own check: the field shows an error, and
        // no toast and no started screen show that nothing came back from the backend.
        LoginActivity login = logIn("riya@fans", "guess1pass");

        assertEquals("Please enter a valid email address.",
                String.valueOf(((EditText) login.findViewById(R.id.et_email)).getError()));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpAndSkipOpenTheirScreens() {
        // No sign-in is needed here: the switch link opens sign-up, and skip enters the home
        // screen as a guest.
        LoginActivity login = TestApp.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_switch).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_skip).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
