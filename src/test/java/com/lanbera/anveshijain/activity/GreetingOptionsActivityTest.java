/*
 * Signed in as the RICH preset, the test reads the 500-coin price, taps request before and after
 * ticking the terms box, and sends the completion broadcast itself, so the page's closing is
 * checked without running the form.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The older greeting options page (nothing in the app starts it; opened as its launch() does):
 * terms first, then the slot check leads to the request form, which closes the page once sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingOptionsActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Test
    public void requestNeedsTheTermsThenOpensTheFormWhichClosesThePageWhenSent() throws Exception {
        ServicesFan.signIn(ServicesFan.RICH);
        GreetingOptionsActivity options = ServicesFan.open(GreetingOptionsActivity.class);
        assertTrue(TestApp.text(options), TestApp.text(options).contains("Request a greeting for\n500\ncoins"));

        // Without the ticked terms box the tap shows only a toast and starts nothing.
        options.findViewById(R.id.cv_greeting_request).performClick();
        assertEquals(options.getString(R.string.activity_greeting_options_error_agree_to_terms), ShadowToast.getTextOfLatestToast());

        ((CheckBox) options.findViewById(R.id.cb_terms_conditions)).setChecked(true);
        // With the terms ticked, the slot check runs and then starts the request form, read from
        // the activity's shadow.
        options.findViewById(R.id.cv_greeting_request).performClick();
        TestApp.run(2);
        Intent form = shadowOf(options).getNextStartedActivity();
        assertEquals(RequestGreetingActivity.class.getName(), form.getComponent().getClassName());

        // This broadcast action is sent directly, with no form involved, and it is what makes the
        // page finish.
        options.sendBroadcast(new Intent("com.lanbera.celebs.shoutout_greeting_request.abc_123_212_555"));
        TestApp.run(1);
        assertTrue(options.isFinishing());
    }
}
