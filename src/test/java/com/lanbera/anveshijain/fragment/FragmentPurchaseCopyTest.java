/*
 * Robolectric tests of the wallet's purchase history list, run against stub servers from the rule
 * with a fan signed in before every test. Packs are bought through CoinPurchases before the wallet
 * opens, so the list's first load already sees them. purchases() builds and sets up
 * PaytmWalletActivity, then moves its outer ViewPager to item 1. Offline cases set the
 * ConnectivityManager's active network to null through the Robolectric shadow and put the saved
 * NetworkInfo back before any backend call. missThePageOfflineThenRetry is package-visible and is
 * also used by the spending and reward tests.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.CoinPurchases;
import com.lanbera.anveshijain.activity.PaytmWalletActivity;
import com.lanbera.anveshijain.adapter.PurchaseHistoryCoinAdapterCopy;
import com.lanbera.anveshijain.models.sqlite.CoinPkgPurchaseHistoryData;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The wallet's History, Purchase page: the bought packs by pages, none yet, and offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class FragmentPurchaseCopyTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Token of the fan signed in before each test, passed to CoinPurchases.buy so the purchases
     * are made before the wallet is opened.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("purchases@fans.example");
    }

    /** The profile's wallet, opened on History, Purchase. */
    private static ActivityController<PaytmWalletActivity> purchases() {
        // setup() takes the activity through create, start and resume before the pager is touched.
        ActivityController<PaytmWalletActivity> wallet = Robolectric.buildActivity(PaytmWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaytmWalletActivity.class)).setup();
        // Item 1 of the outer pager is the history page; the inner history pager is left on its
        // default page, while the spending and reward helpers also move viewPager_history.
        TestApp.run(2);
        ((ViewPager) wallet.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        TestApp.run(2);
        return wallet;
    }

    /**
     * Scrolls offline to the loading row at position 5, back up and down again once online, and
     * taps the retry it must still offer.
     */
    static void missThePageOfflineThenRetry(RecyclerView list) {
        // Connectivity comes from the list's own context, so the helper works for any wallet list
        // passed in.
        ConnectivityManager connectivity = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the list reaching its loading row must show the row's error
        // layout instead of a new page, as asserted below.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Position 5 is the loading row after a first page of five: the callers' six entries give
        // rows 0 to 4 plus the loading row.
        list.scrollToPosition(5);
        TestApp.run(2);
        View retry = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.loadmore_errorlayout);
        assertTrue(retry.isShown());

        // Back online, the retry view captured offline is checked again after scrolling to 0 and
        // back to 5, so the row must keep its error state rather than load on its own.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        list.scrollToPosition(0);
        TestApp.run(1);
        list.scrollToPosition(5);
        TestApp.run(2);
        assertTrue(retry.isShown());
        // The tap is the only request for the missed page here; callers then expect all six
        // entries.
        retry.performClick();
        TestApp.run(2);
    }

    /**
     * Reads the adapter's backing list directly, so the count is of the entries kept in
     * coinsPackItemsList rather than of the views on screen.
     */
    private static List<CoinPkgPurchaseHistoryData> rows(PaytmWalletActivity wallet) {
        RecyclerView list = wallet.findViewById(R.id.rvPurchaseCoins);
        return ((PurchaseHistoryCoinAdapterCopy) list.getAdapter()).coinsPackItemsList;
    }

    @Test
    public void morePacksThanAPageComeInPagesUntilTheLast() throws Exception {
        // Six purchases make two pages, five then one.
        for (int i = 0; i < 6; i++) {
            CoinPurchases.buy(token, "pk-1", "coins_100", "49");
        }
        PaytmWalletActivity wallet = purchases().get();
        RecyclerView list = wallet.findViewById(R.id.rvPurchaseCoins);

        // Scrolling to the last adapter position reaches the loading row and asks for the second
        // page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestApp.run(2);

        assertEquals("two pages of 5 and 1, without a loading row", 6, rows(wallet).size());
        // Every purchase used the coins_100 pack, so each row must report 100 coins.
        for (CoinPkgPurchaseHistoryData row : rows(wallet)) {
            assertEquals("100", row.package_coins);
        }
    }

    @Test
    public void aFanWhoBoughtNothingIsToldSo() {
        PaytmWalletActivity wallet = purchases().get();

        // This fan bought nothing, so the empty-history view must show and the list must hold no
        // entries.
        assertTrue(wallet.findViewById(R.id.tv_empty_history).isShown());
        assertEquals(0, rows(wallet).size());
    }

    @Test
    public void offlineThePacksLastLoadedAreShownAndWithoutThemNoInternet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is cut before the wallet has ever loaded, so the no-internet layout and the
        // toast are expected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PaytmWalletActivity offline = purchases().get();
        assertTrue(offline.findViewById(R.id.layout_no_internet).isShown());
        assertEquals("Please check your Internet connection", ShadowToast.getTextOfLatestToast());

        // Online again, one purchase is made and a wallet is opened and fully destroyed so the
        // list is fetched once while online.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        CoinPurchases.buy(token, "pk-2", "coins_220", "99");
        purchases().pause().stop().destroy();
        // Offline again, the reopened wallet must show that one earlier row with its 99 INR price,
        // and the no-internet layout stays hidden because there is data to show.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        PaytmWalletActivity wallet = purchases().get();

        assertEquals(1, rows(wallet).size());
        assertTrue(TestApp.text(wallet), TestApp.text(wallet).contains("99 INR"));
        assertFalse(wallet.findViewById(R.id.layout_no_internet).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void aPageMissedOfflineIsLoadedByTheRetryEvenAfterTheFanScrollsAgain() throws Exception {
        // Six purchases give a first page of five plus the loading row at position 5, the position
        // the shared helper scrolls to.
        for (int i = 0; i < 6; i++) {
            CoinPurchases.buy(token, "pk-1", "coins_100", "49");
        }
        PaytmWalletActivity wallet = purchases().get();
        RecyclerView list = wallet.findViewById(R.id.rvPurchaseCoins);
        missThePageOfflineThenRetry(list);

        assertEquals("two pages of 5 and 1, without a loading row", 6, rows(wallet).size());
    }
}
