/*
 * Tests the passbook list inside WalletActivity for a signed-in fan. The first test applies the
 * purchased filter from the popup menu, buys coins through the backend without the screen knowing,
 * then pulls to refresh. It expects the new purchase to appear under that filter along with the
 * updated closing balance. The second test removes the active network before opening the wallet
 * and expects the offline layout, an empty list, and the no-internet toast.
 */
package com.lanbera.anveshijain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.CoinPurchases;
import com.lanbera.anveshijain.activity.WalletActivity;
import com.lanbera.anveshijain.adapter.LedgerHistoryAdapter;
import com.lanbera.anveshijain.models.sqlite.LedgerInnerObjectData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The wallet's passbook: a pull to refresh under the chosen filter, and offline with nothing kept. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLedgerHistoryTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    private String token;

    /**
     * Each test starts signed in with a fresh token, which the first test needs in order to buy
     * coins.
     */
    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("passbook@fans.example");
    }

    private static WalletActivity wallet() {
        return TestApp.open(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class));
    }

    private static List<LedgerInnerObjectData> rows(WalletActivity wallet) {
        // Reads the adapter's ledgerList directly, so counts reflect the data set and not how many
        // rows are laid out.
        return ((LedgerHistoryAdapter) ((RecyclerView) wallet.findViewById(R.id.rvPurchaseCoins)).getAdapter()).ledgerList;
    }

    @Test
    public void aPullShowsTheTransactionsMadeSinceUnderTheChosenFilter() throws Exception {
        WalletActivity wallet = wallet();
        wallet.findViewById(R.id.iv_filter_purchase).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called with the purchased item, as a tap on that entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_purchased));
        TestApp.run(2);
        // No rows before the purchase shows the purchased filter starts from an empty history.
        assertEquals(0, rows(wallet).size());

        // A 220-coin pack is bought straight through the backend; the swipe on swipe_history then
        // has to fetch it for the list to grow to one row.
        CoinPurchases.buy(token, "pk-2", "coins_220", "99");
        FragmentSpendingsCopyTest.pull(wallet.findViewById(R.id.swipe_history));
        TestApp.run(2);

        assertEquals(1, rows(wallet).size());
        assertEquals("220 Coins", rows(wallet).get(0).meta_info_name);
        String text = TestApp.text(wallet);
        assertTrue(text, text.contains("Closing Balance: 270"));
    }

    @Test
    public void offlineWithNoPassbookKeptItSaysThereIsNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the device is made to look offline before the wallet opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        WalletActivity wallet = wallet();

        assertTrue(wallet.findViewById(R.id.layout_no_internet).isShown());
        assertEquals(0, rows(wallet).size());
        assertEquals(wallet.getString(R.string.msg_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
