/*
 * Tests the OTP screen reached through LoginActivityV2Test.requestOtp, reading sent codes and
 * outgoing messages back from LocalServers.backend(). One test enters a code that differs from the
 * one sent, one waits out the resend countdown and checks that the outbox grows by one, and one
 * stores a referrer id in shared preferences before logging in and then reads that referrer's
 * coins through the API client.
 */
package com.lanbera.anveshijain.profilegamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.stub.server.LocalServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The login OTP screen: a wrong code, sending a new one, and a referred fan's new account. */
@RunWith(RobolectricTestRunner.class)
public class OtpVerificationActivityV2Test {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void aWrongOtpIsRefusedAndTheFanStaysSignedOut() {
        OtpVerificationActivityV2 otpScreen = LoginActivityV2Test.requestOtp(false, "fan@mail.example");
        String sent = LocalServers.backend().lastOtp("fan@mail.example");
        // The wrong code is chosen against the one sent, so it can never match: 111111, or 222222
        // if 111111 was what was sent.
        String wrong = sent.equals("111111") ? "222222" : "111111";

        // verify returns the next started activity, so null means the screen started nothing after
        // refusing the code.
        assertNull(LoginActivityV2Test.verify(otpScreen, wrong));

        assertTrue(TestApp.text(otpScreen).contains("The OTP entered is invalid or has expired."));
        assertFalse(otpScreen.isFinishing());
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
    }

    @Test
    public void resendIsOfferedAfterThirtySecondsAndSendsANewOtp() {
        OtpVerificationActivityV2 otpScreen = LoginActivityV2Test.requestOtp(false, "fan@mail.example");
        // The outbox size is saved before resending, so the new message sits at index sent
        // whatever the first send and earlier tests added.
        int sent = LocalServers.backend().getOutbox().size();
        TextView resend = otpScreen.findViewById(R.id.tv_resend);
        assertTrue(resend.getText().toString().startsWith("Resend otp in"));
        assertFalse(resend.isClickable());

        // Running 31 seconds passes the thirty-second countdown, after which the label turns into
        // the clickable Resend OTP text.
        TestApp.run(31);
        assertEquals("Resend OTP", resend.getText().toString());
        assertTrue(resend.isClickable());
        resend.performClick();
        TestApp.run(2);

        assertEquals(sent + 1, LocalServers.backend().getOutbox().size());
        assertTrue(LocalServers.backend().getOutbox().get(sent).contains("MAIL to fan@mail.example"));
        assertTrue("the countdown starts again", resend.getText().toString().startsWith("Resend otp in"));
    }

    @Test
    public void aFanWhoCameThroughAReferralLinkEarnsTheReferrerItsReward() throws IOException {
        // referrer_id is written before the login, so the new account created by the OTP below is
        // credited to that referrer.
        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("referrer_id", "fan-2").apply();
        OtpVerificationActivityV2 otpScreen = LoginActivityV2Test.requestOtp(false, "fan@mail.example");
        LoginActivityV2Test.verify(otpScreen, LocalServers.backend().lastOtp("fan@mail.example"));

        // signIn returns the referrer's token, which is then used to read its coins straight from
        // the backend.
        String referrer = TestApp.signIn("arjun@fans.example");
        assertEquals("40 coins and the referral's 25", "65",
                String.valueOf(PostApiClient.get().getCoinsXp(referrer, "3.0.9").execute().body().data.coins));
    }
}
