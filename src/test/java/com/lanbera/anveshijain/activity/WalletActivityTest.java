/*
 * Tests the wallet screen against the local backend for one signed-in fan, whose token is kept for
 * seeding purchases. Tests first buy coin packs through the backend, then build the screen with
 * wallet(), which sets up the activity and runs queued work before returning. The helpers read the
 * passbook RecyclerView and its adapter's ledger list directly, and filter() drives the popup menu
 * as a tap does. Other tests cover the details screen, a balance broadcast while paused, a restart
 * with no network, and paging with a retry row.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.models.sqlite.LedgerInnerObjectData;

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
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** The wallet: balance, passbook with its filter, pages and rows, and the refresh after a balance change. */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Token of the signed-in fan, set before each test. It is passed to CoinPurchases so purchases
     * land in the account the screen shows.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("wallet@fans.example");
    }

    /**
     * Returns the controller rather than the activity so a test can pause, resume or destroy it.
     * setup() has already taken it through create, start and resume.
     */
    private static ActivityController<WalletActivity> wallet() {
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup();
        // Runs two rounds of queued work so the balance and first passbook page are bound before
        // the caller asserts.
        TestApp.run(2);
        return controller;
    }

    private static RecyclerView passbook(WalletActivity wallet) {
        return wallet.findViewById(R.id.rvPurchaseCoins);
    }

    @SuppressWarnings("unchecked")
    private static List<LedgerInnerObjectData> rows(WalletActivity wallet) {
        // Reads the adapter's ledgerList field directly. The cast fails if the passbook is given a
        // different adapter.
        return ((com.lanbera.anveshijain.adapter.LedgerHistoryAdapter) passbook(wallet).getAdapter()).ledgerList;
    }

    private static void filter(WalletActivity wallet, int item) {
        // The latest popup is only available after this click, and its listener is then called
        // with the chosen item.
        wallet.findViewById(R.id.iv_filter_purchase).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        TestApp.run(2);
    }

    @Test
    public void showsTheBalanceAndPassbookOfTheBackendItsInfoAndBuyCoinsOpensTheCoinStore() {
        WalletActivity wallet = wallet().get();

        String text = TestApp.text(wallet);
        // The fan starts with 50 coins from the sign-up reward, which is also the only passbook
        // row in this test.
        assertEquals("50", ((TextView) wallet.findViewById(R.id.tvXpCount)).getText().toString());
        assertTrue(text, text.contains("Reward for signing up"));
        assertTrue(text, text.contains("Closing Balance: 50"));

        wallet.findViewById(R.id.iv_info).performClick();
        assertTrue(TestApp.text(wallet).contains("About your wallet"));

        wallet.findViewById(R.id.cv_wallet).performClick();
        assertEquals(ActivityPurchaseCoins.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFilterShowsOnlyThatKindOfTransactionOrSaysThereIsNone() throws Exception {
        CoinPurchases.buy(token, "pk-1", "coins_100", "49");
        WalletActivity wallet = wallet().get();
        // Two rows: the sign-up reward and the bought pack.
        assertEquals(2, rows(wallet).size());

        filter(wallet, R.id.menu_purchased);
        assertEquals(1, rows(wallet).size());
        // Purchased keeps only the pack, which has type added and is shown as 100 Coins.
        assertEquals("added", rows(wallet).get(0).getTxn_type());
        assertTrue(TestApp.text(wallet).contains("100 Coins"));

        filter(wallet, R.id.menu_spending);
        // Spending matches nothing, so the list is emptied and the empty message shows.
        assertEquals(0, rows(wallet).size());
        assertTrue(TestApp.text(wallet).contains("No history yet"));
    }

    /**
     * The tall 900dp screen keeps both rows laid out. findViewHolderForAdapterPosition returns
     * null for a row that is not laid out.
     */
    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void aBoughtPackOpensItsDetailsAndOtherRowsUnfoldInPlace() throws Exception {
        CoinPurchases.buy(token, "pk-1", "coins_100", "49");
        WalletActivity wallet = wallet().get();
        RecyclerView list = passbook(wallet);

        // Position 1 is the older sign-up reward. Clicking it unfolds its expandable details
        // inside the row instead of opening a screen.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linear_parent).performClick();
        View details = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.expandableView);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertTrue(TestApp.text(wallet), TestApp.text(wallet).contains("Balance Before"));

        // Position 0 is the newest row, the bought pack, which opens the transaction details
        // screen instead.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_parent).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        TransactionDetailsActivityNew detailsScreen = TestApp.open(TransactionDetailsActivityNew.class, next);
        String text = TestApp.text(detailsScreen);
        assertTrue(text, text.contains("Payment Success"));
        assertTrue(text, text.contains("49 INR"));
        assertTrue(text, text.contains("Paid via Wallet (google)"));
        // 150 is the balance after the pack: 50 from sign-up plus 100 coins.
        assertTrue(text, text.contains("150"));

        detailsScreen.findViewById(R.id.tv_help_support).performClick();
        Intent help = shadowOf(detailsScreen).getNextStartedActivity();
        assertEquals(HelpSupportActivity.class.getName(), help.getComponent().getClassName());
        // The help screen receives the ledger row's id as ORDER_ID.
        assertEquals(rows(wallet).get(0).get_id(), help.getStringExtra("ORDER_ID"));

        detailsScreen.findViewById(R.id.tv_artistName).performClick();
        assertEquals("market://details?id=com.example.aria",
                shadowOf(detailsScreen).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void theDetailsOfABoughtPackShowTheBalanceBeforeAndAfterIt() throws Exception {
        CoinPurchases.buy(token, "pk-1", "coins_100", "49");
        WalletActivity wallet = wallet().get();

        passbook(wallet).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_parent).performClick();
        TransactionDetailsActivityNew details = TestApp.open(TransactionDetailsActivityNew.class,
                shadowOf(wallet).getNextStartedActivity());

        // The balance before the pack is the 50 sign-up coins; the balance after it is 50 + 100 =
        // 150.
        assertEquals("50", ((TextView) details.findViewById(R.id.tvPreWalletBalance)).getText().toString());
        assertEquals("150", ((TextView) details.findViewById(R.id.tvCurrentWalletBalance)).getText().toString());
    }

    @Test
    public void aBalanceChangeElsewhereIsShownWhenTheWalletComesBack() throws Exception {
        ActivityController<WalletActivity> controller = wallet();
        WalletActivity wallet = controller.get();

        // The purchase happens behind the open screen, so the balance it shows is stale until it
        // refreshes.
        CoinPurchases.buy(token, "pk-2", "coins_220", "99");
        // The broadcast arrives while the screen is paused. The values are checked only after
        // resume and further queued work, as when a wallet returns to the foreground.
        controller.pause();
        wallet.sendBroadcast(new Intent(WalletActivity.ACTION_BALANCE_UPDATED));
        TestApp.run(1);
        controller.resume();
        TestApp.run(2);

        // 270 = 50 from sign-up + 220 from the new pack. The new pack is row 0, ahead of the
        // reward.
        assertEquals("270", ((TextView) wallet.findViewById(R.id.tvXpCount)).getText().toString());
        assertEquals(2, rows(wallet).size());
        assertEquals("220 Coins", rows(wallet).get(0).meta_info_name);
    }

    @Test
    public void offlineTheWalletShowsThePassbookLastLoaded() {
        // One full online lifecycle loads the passbook once, before the screen is started again
        // with no network.
        wallet().pause().stop().destroy();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen sees as offline on the second start.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        WalletActivity wallet = wallet().get();

        // Only the reward row from the earlier online load is shown, and the no-internet layout
        // stays hidden.
        assertEquals(1, rows(wallet).size());
        assertTrue(TestApp.text(wallet).contains("Reward for signing up"));
        assertFalse(wallet.findViewById(R.id.layout_no_internet).isShown());
    }

    @Test
    public void theEndOfThePassbookLoadsTheNextPageAndOfflineOffersARetry() throws Exception {
        // Eleven purchases plus the sign-up reward give 12 ledger entries, more than the first
        // page of 10.
        for (int i = 0; i < 11; i++) {
            CoinPurchases.buy(token, "pk-1", "coins_100", "49");
        }
        WalletActivity wallet = wallet().get();
        assertEquals("a page of 10 and the loading row", 11, rows(wallet).size());
        ConnectivityManager connectivity = (ConnectivityManager) wallet.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Scrolling to the loading row at index 10 asks for the next page while offline, which
        // turns that row into the retry layout.
        passbook(wallet).scrollToPosition(10);
        TestApp.run(2);
        View retry = passbook(wallet).findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.loadmore_errorlayout);
        assertTrue(retry.isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        TestApp.run(2);
        // After the retry the loading row is replaced by the remaining entries: 10 + 2 = 12. The
        // oldest entry, the sign-up reward, ends up last at index 11.
        assertEquals(12, rows(wallet).size());
        assertEquals("Reward for signing up", rows(wallet).get(11).meta_info_name);
    }
}
