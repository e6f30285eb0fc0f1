/*
 * Signs a fan in, opens ActivityDOBVerification and picks a birth date through its date picker. It
 * then checks the screen, the next started activity and the dob that getUserProfileV2 returns from
 * the local backend. enterBirthYear always picks 1 January, so the fan's age is exactly the given
 * number on every day of the current year. For example, 16 years back gives an age of 16, the
 * lowest that is accepted.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;

/** The age gate a new fan meets after logging in: under 16 is refused. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDOBVerificationTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private String token;
    private ActivityDOBVerification gate;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("young@mail.example");
        gate = TestApp.open(ActivityDOBVerification.class, new Intent());
    }

    private void enterBirthYear(int yearsAgo) {
        gate.findViewById(R.id.tv_dob).performClick();
        // The tap on tv_dob must leave a DatePickerDialog as the latest dialog; otherwise this
        // cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so month 0 is January. In current year Y with yearsAgo 16
        // the date is Y-16, January 1.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper runs after the dialog closes and again after continue, so the screen's
        // backend call is answered before the asserts.
        TestApp.run(1);
        gate.findViewById(R.id.btn_dob_continue).performClick();
        TestApp.run(2);
    }

    private String dobAtBackend() throws IOException {
        return PostApiClient.get().getUserProfileV2(token, "3.0.9").execute().body().data.customer.dob;
    }

    @Test
    public void aFanUnderSixteenIsRefusedAndNothingIsSaved() throws IOException {
        enterBirthYear(15);

        assertTrue(TestApp.text(gate).contains("You must be at least 16 years old to use this app."));
        assertNull(shadowOf(gate).getNextStartedActivity());
        // A refused fan leaves the backend's dob as the empty string.
        assertEquals("", dobAtBackend());
    }

    @Test
    public void aFanOfSixteenIsSavedAndGoesHome() throws IOException {
        enterBirthYear(16);

        assertEquals(HomeScreen.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The stored form is the picked date with a midnight time. For yearsAgo 16 in year Y that
        // is (Y-16)-01-01 00:00:00. The backend and SingletonUserInfo must both hold it.
        String dob = (Calendar.getInstance().get(Calendar.YEAR) - 16) + "-01-01 00:00:00";
        assertEquals(dob, dobAtBackend());
        assertEquals(dob, SingletonUserInfo.getInstance().getUserDetails().dob);
        // The HomeScreen intent was already taken off the queue above. This check therefore fails
        // only if the gate finishes and has also started another activity.
        assertFalse(gate.isFinishing() && shadowOf(gate).getNextStartedActivity() != null);
    }
}
