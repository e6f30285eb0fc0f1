/*
 * Checks the forgot-password dialog opened from the login screen. The login's e-mail field
 * pre-fills the dialog only when it holds a valid address. A valid submit closes the dialog and
 * starts the code screen with that address; an invalid one sets a field error and starts nothing.
 * A helper types into the login field, clicks the link and returns the newest dialog.
 */
package com.lanbera.anveshijain.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.LoginActivity;
import com.lanbera.anveshijain.activity.OTPActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** "Forgot password" on the older login screen: the address goes to the e-mail code login. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordDialogTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private static Dialog forgot(LoginActivity login, String typed) {
        ((EditText) login.findViewById(R.id.et_email)).setText(typed);
        login.findViewById(R.id.tv_forgot_password).performClick();
        // The dialog the click opened is taken to be the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTypedAddressGetsACodeLogin() {
        LoginActivity login = TestApp.open(LoginActivity.class, new Intent());
        Dialog dialog = forgot(login, "riya@fans.example");
        assertEquals("riya@fans.example", ((EditText) dialog.findViewById(R.id.et_forget_email)).getText().toString());

        dialog.findViewById(R.id.btn_forget_submit).performClick();

        assertFalse(dialog.isShowing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        // The address goes under the "data" extra and the channel "email" under "type".
        assertEquals("riya@fans.example", next.getStringExtra("data"));
        assertEquals("email", next.getStringExtra("type"));
    }

    @Test
    public void anInvalidAddressIsMarkedAndNothingOpens() {
        LoginActivity login = TestApp.open(LoginActivity.class, new Intent());
        Dialog dialog = forgot(login, "riya");
        EditText email = dialog.findViewById(R.id.et_forget_email);
        // A bare name with no @ is not carried over, so the dialog's field starts empty.
        assertEquals("", email.getText().toString());
        // This has an @ but no dot after it, and the dialog still rejects it.
        email.setText("riya@fans");

        dialog.findViewById(R.id.btn_forget_submit).performClick();

        assertTrue(dialog.isShowing());
        assertEquals("Please enter a valid email address.", String.valueOf(email.getError()));
        // A null result means no activity was started at all, not merely a different one.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
