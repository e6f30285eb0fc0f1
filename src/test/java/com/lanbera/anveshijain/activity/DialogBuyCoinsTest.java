/*
 * Starts the coin sheet through DialogBuyCoins.launch from a bare host activity, builds it from
 * the captured intent, and checks that it reports the failed billing setup and that its close
 * button finishes it. A fan is signed in before each test.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live show's coin sheet on the Play Store's old billing service, which no device here has. */
@RunWith(RobolectricTestRunner.class)
public class DialogBuyCoinsTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Runs before each test, so the sheet opens for a signed-in fan rather than a guest.
     */
    @Before
    public void signIn() throws Exception {
        TestApp.signIn("live-coins@fans.example");
    }

    @Test
    public void withoutThePlayStoreTheSheetSaysBillingIsUnavailableAndCloses() {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        DialogBuyCoins.launch(live);
        Intent sheet = shadowOf(live).getNextStartedActivity();
        // Confirms that launch targets the coin sheet before that same intent is used to build it.
        assertEquals(DialogBuyCoins.class.getName(), sheet.getComponent().getClassName());

        // Billing setup fails on opening, so both messages are already on screen without running
        // any further work.
        DialogBuyCoins coins = TestApp.open(DialogBuyCoins.class, sheet);

        String text = TestApp.text(coins);
        assertTrue(text, text.contains("Problem setting up in-app billing"));
        assertTrue(text, text.contains("Billing Unavailable"));
        coins.findViewById(R.id.ivCloseWindow).performClick();
        assertTrue(coins.isFinishing());
    }
}
