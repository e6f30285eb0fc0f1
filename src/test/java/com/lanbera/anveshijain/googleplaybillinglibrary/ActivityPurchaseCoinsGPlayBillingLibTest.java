package com.lanbera.anveshijain.googleplaybillinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.ActivityPurchaseCoins;
import com.lanbera.anveshijain.activity.CoinPurchases;
import com.lanbera.anveshijain.activity.WalletActivity;
import com.lanbera.anveshijain.activity.WebLinkActivity;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.ArtistConfig;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Buying coins on Play: the coin store opened from the wallet, and the purchase recorded at the backend. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPurchaseCoinsGPlayBillingLibTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * The signed-in token is used to ask the backend for the balance independently of what the
     * screens show.
     */
    private String token;
    private ActivityController<WalletActivity> wallet;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("coins@fans.example");
    }

    /**
     * The test store is held statically by BillingClient, so it must be reset after every test.
     * With null, as in the first test, no Play products are offered.
     */
    @After
    public void tearDown() {
        BillingClient.setTestStore(null);
    }

    /** The coin store as the fan opens it: wallet, then its Buy Coins card. */
    private ActivityPurchaseCoins store() {
        wallet = Robolectric.buildActivity(WalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup();
        TestApp.run(2);
        // The Buy Coins card on the wallet is the way into the store, so its click must start
        // ActivityPurchaseCoins.
        wallet.get().findViewById(R.id.cv_wallet).performClick();
        return TestApp.open(ActivityPurchaseCoins.class, shadowOf(wallet.get()).getNextStartedActivity());
    }

    /**
     * Taps the Buy button of the pack at this adapter position and waits, with a bound of 10
     * passed to runUntil, for a toast or a showing dialog. CustomProgressBar is left out so the
     * wait does not stop while the request is still running.
     */
    private static void buy(ActivityPurchaseCoins store, int row) {
        RecyclerView packs = store.findViewById(R.id.rvPurchaseCoinList);
        packs.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvBuyCoins).performClick();
        CoinPurchases.runUntil(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && !(dialog instanceof CustomProgressBar)), 10);
    }

    @Test
    public void withoutPlayNothingIsOfferedOrBought() throws Exception {
        ActivityPurchaseCoins store = store();

        // Without a test store the Play connection fails: a toast is shown, no pack adapter is
        // ever set, and the 50 coins stay the same both on screen and at the backend.
        assertEquals("Error occurred while connecting to Google Play", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) store.findViewById(R.id.rvPurchaseCoinList)).getAdapter());
        assertEquals("50", ((TextView) store.findViewById(R.id.tvWalletBalance)).getText().toString());
        assertEquals("50", CoinPurchases.balance(token));
    }

    @Test
    public void aPackBoughtOnPlayIsRecordedAtTheBackendAndCredited() throws Exception {
        // The packs are supplied with 500 first, yet the offer must list them as 100, 220 and 500,
        // with "Best value" only on the 500 pack.
        BillingClient.setTestStore(Arrays.asList(CoinPurchases.product("coins_500", 199),
                CoinPurchases.product("coins_100", 49), CoinPurchases.product("coins_220", 99)));
        ActivityPurchaseCoins store = store();
        String offer = TestApp.text(store);
        // The (?s) flag lets .* match across the newlines that join the screen's text.
        assertTrue(offer, offer.matches("(?s).*100\n₹49.00\n220\n₹99.00\n500\nBest value\n₹199.00.*"));

        // Row 1 is the 220-coin pack at ₹99, so the balance becomes 50 + 220 = 270.
        buy(store, 1);

        assertEquals("270", CoinPurchases.balance(token));
        assertEquals("270", ((TextView) store.findViewById(R.id.tvWalletBalance)).getText().toString());
        assertTrue(TestApp.text(store).contains("220 coins have been added to your wallet."));

        store.finish();
        // The wallet is paused and resumed so it shows the new balance once the store is closed.
        // Its tvXpCount must then read 270.
        wallet.pause().resume();
        TestApp.run(2);
        assertEquals("270", ((TextView) wallet.get().findViewById(R.id.tvXpCount)).getText().toString());
    }

    @Test
    public void theBackendCreditsNothingForAPackSoldAtAnotherPrice() throws Exception {
        // The same product id is sold at 59 instead of 49. The backend credits nothing, and the
        // store offers a retry while the balance stays 50.
        BillingClient.setTestStore(Arrays.asList(CoinPurchases.product("coins_100", 59)));
        ActivityPurchaseCoins store = store();

        buy(store, 0);

        String text = TestApp.text(store);
        assertTrue(text, text.contains("Retry"));
        assertFalse(text, text.contains("coins have been added"));
        assertEquals("50", CoinPurchases.balance(token));
        assertEquals("50", ((TextView) store.findViewById(R.id.tvWalletBalance)).getText().toString());
    }

    @Test
    public void offlineATapBuysNothing() throws Exception {
        BillingClient.setTestStore(Arrays.asList(CoinPurchases.product("coins_100", 49)));
        ActivityPurchaseCoins store = store();
        ConnectivityManager connectivity = (ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set after the store has loaded, the tap must stop at the
        // connection check and leave the balance unchanged.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        buy(store, 0);

        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("50", ((TextView) store.findViewById(R.id.tvWalletBalance)).getText().toString());
    }

    @Test
    public void thePolicyLinksOpenTheArtistsPagesOrSayTheyAreMissing() throws Exception {
        // The artist config is fetched and its refund policy URL is cleared before store() opens,
        // so the store reads the changed config from SingletonUserInfo.
        ArtistConfig config = ApiClient.get().getConfig("5ce4fdbcd02c5f3d955e3df1", "android", "3.0.9").execute().body().data.artistconfig;
        config.static_url.refund_policy = null;
        SingletonUserInfo.getInstance().setArtistConfigDetails(config);
        ActivityPurchaseCoins store = store();

        tapLink(store.findViewById(R.id.tvTermsCondition));
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webURL").endsWith("/pages/terms"));
        assertEquals("Terms & Conditions", page.getStringExtra("webTITLE"));

        tapLink(store.findViewById(R.id.tvRefundPolicy));
        // A policy link whose URL is null shows the app's generic error toast instead of opening a
        // page.
        assertEquals(store.getString(R.string.txt_something_wrong), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calls the first ClickableSpan over the link's text directly, as a tap on it would. It throws
     * if the text is not Spanned or holds no span.
     */
    private static void tapLink(TextView link) {
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
    }
}
