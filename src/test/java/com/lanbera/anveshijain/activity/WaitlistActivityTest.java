/*
 * Checks the waitlist screen without a backend rule. A bare Activity calls the static launch
 * helper, and the captured intent is used to open the screen. The test then clicks the screen's
 * join and back buttons. The only results asserted are the join button's toast and the screen
 * finishing.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The greetings waitlist, opened when no greeting slot is left. */
@RunWith(RobolectricTestRunner.class)
public class WaitlistActivityTest {

    @Test
    public void joiningTheWaitlistConfirmsItAndBackCloses() {
        // A plain Activity set up by Robolectric acts as the caller, so the intent that launch()
        // starts can be read from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WaitlistActivity.launch(caller);
        Intent launched = shadowOf(caller).getNextStartedActivity();
        assertEquals(WaitlistActivity.class.getName(), launched.getComponent().getClassName());
        // The screen is opened from the exact intent launch() built, so any extras it carries are
        // kept.
        WaitlistActivity waitlist = TestApp.open(WaitlistActivity.class, launched);

        waitlist.findViewById(R.id.tv_join_waitlist_btn).performClick();
        // Joining is confirmed only by a toast; the screen stays open until back is pressed.
        assertEquals("Your request has been added to waitlist!", ShadowToast.getTextOfLatestToast());

        waitlist.findViewById(R.id.iv_back_arrow).performClick();
        assertTrue(waitlist.isFinishing());
    }
}
