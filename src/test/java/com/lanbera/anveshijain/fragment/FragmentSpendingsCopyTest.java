/*
 * Robolectric tests of the wallet's spending history, reached by moving PaytmWalletActivity's
 * outer pager to item 1 and viewPager_history to item 1. Spendings are made by spend(), which
 * posts a gift, content or sticker purchase through PostApiClient with the signed-in token and
 * requires a 200. pull() fires the refresh listener by reflection and is reused by the reward
 * test, while the missed-page test uses the purchase test's helper. Offline checks set the active
 * network to null through the ConnectivityManager shadow and restore the saved one before further
 * backend calls.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.CoinPurchases;
import com.lanbera.anveshijain.activity.PaytmWalletActivity;
import com.lanbera.anveshijain.adapter.PurchaseHistoryContentAdapterCopy;
import com.lanbera.anveshijain.models.sqlite.ContentPurchaseHistoryData;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The wallet's History, Spending page: gifts and stickers by pages, offline, and a pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class FragmentSpendingsCopyTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Token of the signed-in fan, used by spend() and CoinPurchases.buy.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("spendings@fans.example");
    }

    /** The profile's wallet, opened on History, Spending. */
    private static ActivityController<PaytmWalletActivity> spendings() {
        ActivityController<PaytmWalletActivity> wallet = Robolectric.buildActivity(PaytmWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaytmWalletActivity.class)).setup();
        TestApp.run(2);
        ((ViewPager) wallet.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        TestApp.run(1);
        ((ViewPager) wallet.get().findViewById(R.id.viewPager_history)).setCurrentItem(1);
        TestApp.run(2);
        return wallet;
    }

    /**
     * Reads the adapter's backing list directly, so counts are of entries held in
     * contenHistoryItemsList.
     */
    private static List<ContentPurchaseHistoryData> rows(PaytmWalletActivity wallet) {
        RecyclerView list = wallet.findViewById(R.id.rvPurchaseContents);
        return ((PurchaseHistoryContentAdapterCopy) list.getAdapter()).contenHistoryItemsList;
    }

    /**
     * path is both the parameter key and the endpoint choice: gift_id sends a gift, content_id
     * buys content, and anything else buys stickers. Example: spend("stickers", "stickers", "99")
     * posts {stickers=stickers, coins=99} to purchaseStickers.
     */
    private void spend(String path, String id, String coins) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put(path, id);
        params.put("coins", coins);
        int code = path.equals("gift_id") ? PostApiClient.get().postSendGift(token, params, "3.0.9").execute().code()
                : path.equals("content_id") ? PostApiClient.get().purchaseContent(token, params).execute().code()
                : PostApiClient.get().purchaseStickers(token, params).execute().code();
        // A non-200 fails the test at once, before the wallet is opened on a history that lacks
        // the entry.
        assertEquals(200, code);
    }

    @Test
    public void giftsAndTheStickerPackAreListedByKindOverTwoPages() throws Exception {
        // A coin pack is bought before the six spendings, which make two pages of five and one.
        CoinPurchases.buy(token, "pk-1", "coins_100", "49");
        for (int i = 0; i < 5; i++) {
            spend("gift_id", "g-1", "5");
        }
        spend("stickers", "stickers", "99");
        PaytmWalletActivity wallet = spendings().get();
        String text = TestApp.text(wallet);
        assertTrue(text, text.contains("Stickers Purchased"));
        assertTrue(text, text.contains("Gift Purchased"));

        RecyclerView list = wallet.findViewById(R.id.rvPurchaseContents);
        // Scrolling to the last position reaches the loading row and asks for page two.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestApp.run(2);

        assertEquals("two pages of 5 and 1, without a loading row", 6, rows(wallet).size());
        // With newest first, as the offline test shows, the sticker purchase made last is row 0
        // and the gifts fill rows 1 to 5, so the one row of page two is a gift.
        assertEquals("Gift", rows(wallet).get(5).type);
    }

    @Test
    public void offlineTheSpendingsLastLoadedShowAndAPullBringsTheNewOnes() throws Exception {
        // One content purchase is loaded online and the wallet destroyed, so offline the reopened
        // wallet must show that one row as Photo Purchased.
        spend("content_id", "c-social-4", "20");
        spendings().pause().stop().destroy();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        PaytmWalletActivity wallet = spendings().get();
        assertEquals(1, rows(wallet).size());
        assertTrue(TestApp.text(wallet).contains("Photo Purchased"));

        // Online again, a second purchase is made and a pull refetches: the newer c-video-5 must
        // be first and c-social-4 second.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        spend("content_id", "c-video-5", "30");
        pull((SwipeRefreshLayout) wallet.findViewById(R.id.rvPurchaseContents).getParent());
        TestApp.run(2);

        String text = TestApp.text(wallet);
        assertTrue(text, text.contains("Video Purchased"));
        assertEquals("c-video-5", rows(wallet).get(0).name);
        assertEquals("c-social-4", rows(wallet).get(1).name);
    }

    /** The fan pulls the list down: the layout calls its refresh listener. */
    static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // SwipeRefreshLayout gives no public getter for its listener, so the private mListener
        // field is read by reflection; a renamed field throws and fails the test.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The refreshing state is set before onRefresh, as a pull by hand would leave it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void aPageMissedOfflineIsLoadedByTheRetryEvenAfterTheFanScrollsAgain() throws Exception {
        // Six gifts make a first page of five plus the loading row at position 5, where the shared
        // helper scrolls.
        for (int i = 0; i < 6; i++) {
            spend("gift_id", "g-1", "5");
        }
        PaytmWalletActivity wallet = spendings().get();
        RecyclerView list = wallet.findViewById(R.id.rvPurchaseContents);
        FragmentPurchaseCopyTest.missThePageOfflineThenRetry(list);

        assertEquals("two pages of 5 and 1, without a loading row", 6, rows(wallet).size());
    }
}
