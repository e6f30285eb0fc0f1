/*
 * Tests the login by mailed code. getOtp types the address on the login screen, clicks Get OTP and
 * opens the OTP screen from the intent that click queued, so the screen receives the address.
 * verify types a code, clicks verify, runs two looper steps and returns the next started intent,
 * or null. The backend records each mail it sends, so the tests read the real code from it and
 * count its outbox.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in by a code mailed to the address, opened from the older login screen's "Get OTP". */
@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private static OTPActivity getOtp(String email) {
        LoginActivity login = TestApp.open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        login.findViewById(R.id.bt_getotp).performClick();
        // The screen is opened from the queued intent itself, so whatever extras the login put on
        // it, the address among them, reach the OTP screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.open(OTPActivity.class, next);
    }

    private static Intent verify(OTPActivity screen, String otp) {
        ((EditText) screen.findViewById(R.id.et_otp)).setText(otp);
        screen.findViewById(R.id.bt_verify).performClick();
        TestApp.run(2);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theMailedCodeLogsTheFanIn() {
        OTPActivity screen = getOtp("riya@fans.example");
        assertTrue(TestApp.text(screen).contains("riya@fans.example"));

        // lastOtp returns the code the backend last mailed to this address, so the right code is
        // typed without reading any mail.
        Intent next = verify(screen, LocalServers.backend().lastOtp("riya@fans.example"));

        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SingletonUserInfo user = SingletonUserInfo.getInstance();
        assertEquals("Riya", user.getUserDetails().first_name);
        assertTrue(user.getIsEmailVerified());
        // A successful verify also loads the profile, the e-mail-verified flag and the wallet
        // balance (320 in the seed) into SingletonUserInfo, and records "OTP" as the login type.
        assertEquals("320", user.getWalletBalance());
        assertEquals("OTP", PPSharedPreference.getInstance().getSharedPreferences().getString("login_type", ""));
    }

    @Test
    public void aWrongCodeIsRefused() {
        OTPActivity screen = getOtp("riya@fans.example");
        String sent = LocalServers.backend().lastOtp("riya@fans.example");

        // Picks a code that cannot equal the one sent: if "111111" was mailed, "222222" is typed.
        assertNull(verify(screen, sent.equals("111111") ? "222222" : "111111"));

        assertTrue(TestApp.text(screen).contains("The OTP entered is invalid or has expired."));
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
    }

    @Test
    public void aNewCodeIsSentAfterThirtySeconds() {
        OTPActivity screen = getOtp("riya@fans.example");
        // The outbox size before any resend, so the check below counts exactly one new mail.
        int sent = LocalServers.backend().getOutbox().size();
        TextView resend = screen.findViewById(R.id.tv_resend);
        assertTrue(resend.getText().toString().startsWith("Resend Code in"));

        // The resend link counts down first; 31 steps pass the countdown, after which the label
        // reads "Resend" and the link is live.
        TestApp.run(31);
        assertEquals("Resend", resend.getText().toString());
        resend.performClick();
        TestApp.run(2);

        assertEquals(sent + 1, LocalServers.backend().getOutbox().size());
        // Resending restarts the countdown, so the label goes back to "Resend Code in".
        assertTrue(resend.getText().toString().startsWith("Resend Code in"));
    }
}
