/*
 * Robolectric test of the live show's coin sheet with Remote Config's
 * use_google_play_billing_library switched on. signIn swaps RazrApplication.mFirebaseRemoteConfig
 * for a subclass that answers true for that key and asks the saved instance about every other key.
 * tearDown puts the saved instance back and clears the test store, so later tests see neither
 * change. The test checks that DialogBuyCoins.launch then starts DialogBuyCoinsGPlayBillingLib,
 * which shows no pack list even when a Play product exists and closes from its close button.
 */
package com.lanbera.anveshijain.googleplaybillinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.CoinPurchases;
import com.lanbera.anveshijain.activity.DialogBuyCoins;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The live show's coin sheet when Remote Config turns the Play Billing Library on. */
@RunWith(RobolectricTestRunner.class)
public class DialogBuyCoinsGPlayBillingLibTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private String token;
    private FirebaseRemoteConfig config;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("live-billing@fans.example");
        config = RazrApplication.mFirebaseRemoteConfig;
        RazrApplication.mFirebaseRemoteConfig = new FirebaseRemoteConfig() {
            @Override
            public boolean getBoolean(String key) {
                // Because of the short-circuit, the flag is forced true while every other key
                // keeps the value the real config gives.
                return key.equals("use_google_play_billing_library") || config.getBoolean(key);
            }
        };
    }

    @After
    public void tearDown() {
        RazrApplication.mFirebaseRemoteConfig = config;
        BillingClient.setTestStore(null);
    }

    @Test
    public void theSheetOffersNoPackEvenWithAPlayStoreAndCloses() throws Exception {
        // One product is offered, so a missing adapter cannot be put down to an empty store.
        BillingClient.setTestStore(Arrays.asList(CoinPurchases.product("coins_100", 49)));
        // A bare activity stands in for the live screen so that the intent started by launch can
        // be captured.
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        DialogBuyCoins.launch(live);
        Intent sheet = shadowOf(live).getNextStartedActivity();
        assertEquals(DialogBuyCoinsGPlayBillingLib.class.getName(), sheet.getComponent().getClassName());

        DialogBuyCoinsGPlayBillingLib coins = TestApp.open(DialogBuyCoinsGPlayBillingLib.class, sheet);

        assertTrue(TestApp.text(coins).contains("Buy Coins"));
        assertNull(((RecyclerView) coins.findViewById(R.id.rvBuyCoinList)).getAdapter());
        // Opening the sheet must not change the backend balance of 50 coins.
        assertEquals("50", CoinPurchases.balance(token));
        coins.findViewById(R.id.ivCloseWindow).performClick();
        assertTrue(coins.isFinishing());
    }
}
