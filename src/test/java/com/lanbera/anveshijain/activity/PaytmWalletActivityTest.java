/*
 * Robolectric tests of PaytmWalletActivity against the servers that TestApp.servers() starts for
 * each test. Each test signs in one fan, may record a purchase or a spending through the API
 * first, then opens the wallet and reads the whole screen as text through TestApp.text. The
 * history() helper moves the outer pager to the History tab and then the inner pager to one page.
 * This lets the tests show that a page's list appears only once that page is opened. After a
 * click, the tests read the next started intent from the activity's Robolectric shadow.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The profile's wallet: the Coins tab, and the History tab's purchases, spendings and rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class PaytmWalletActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Set before each test by signIn and passed to the purchase calls, so every purchase belongs
     * to the fan whose wallet is opened.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("history@fans.example");
    }

    private static PaytmWalletActivity wallet() {
        return TestApp.open(PaytmWalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaytmWalletActivity.class));
    }

    /** Opens the History tab and, in it, the given page (0 Purchase, 1 Spending, 2 Reward). */
    private static void history(PaytmWalletActivity wallet, int page) {
        ((ViewPager) wallet.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The outer pager is switched and TestApp.run is called before viewPager_history is looked
        // up, because that inner pager is a view of the History tab.
        TestApp.run(1);
        ((ViewPager) wallet.findViewById(R.id.viewPager_history)).setCurrentItem(page);
        TestApp.run(2);
    }

    @Test
    public void theCoinsTabShowsTheBalanceAndBuyCoinsOpensTheCoinStore() {
        PaytmWalletActivity wallet = wallet();
        // The label and the value sit on adjacent lines of the text dump, so this checks that this
        // fan's balance reads 50.
        assertTrue(TestApp.text(wallet).contains("Coin balance\n50"));

        wallet.findViewById(R.id.tvGoogleWallet).performClick();

        assertEquals(ActivityPurchaseCoins.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBoughtPackIsListedAndOpensItsPaymentDetails() throws Exception {
        // Recorded before the wallet opens, so the Purchase page's first load already includes
        // this pack.
        CoinPurchases.buy(token, "pk-1", "coins_100", "49");
        PaytmWalletActivity wallet = wallet();
        history(wallet, 0);
        String text = TestApp.text(wallet);
        assertTrue(text, text.contains("49 INR"));
        assertTrue(text, text.contains("SUCCESSFUL"));

        RecyclerView purchases = wallet.findViewById(R.id.rvPurchaseCoins);
        // One item is the purchase alone; a paging loading row after it would make the count 2.
        assertEquals("the only page, without a loading row", 1, purchases.getAdapter().getItemCount());
        purchases.findViewHolderForAdapterPosition(0).itemView.performClick();
        TransactionDetailsActivity details = TestApp.open(TransactionDetailsActivity.class,
                shadowOf(wallet).getNextStartedActivity());

        String detailText = TestApp.text(details);
        assertTrue(detailText, detailText.contains("Payment Successful"));
        assertTrue(detailText, detailText.contains("Paid via Wallet (google)"));
        // (?s) lets .* span lines, so this requires 50 and then 150 to each stand on a line of its
        // own in the details.
        assertTrue(detailText, detailText.matches("(?s).*\n50\n.*\n150\n.*"));
        assertTrue(detailText, detailText.contains("android"));

        details.findViewById(R.id.tv_artistName).performClick();
        assertEquals("market://details?id=com.example.artist.aria",
                shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void spendingsLoadWhenTheirTabIsOpened() throws Exception {
        Map<String, String> purchase = new HashMap<>();
        purchase.put("content_id", "c-photo-3");
        purchase.put("coins", "25");
        // Spends 25 of the fan's coins through the API; code 200 shows the backend accepted it
        // before the wallet opens.
        assertEquals(200, PostApiClient.get().purchaseContent(token, purchase).execute().code());
        PaytmWalletActivity wallet = wallet();
        history(wallet, 0);
        // While the Purchase page is shown, the spending is not on screen, so spendings are not
        // loaded ahead of their page.
        assertFalse(TestApp.text(wallet).contains("Photo Purchased"));

        history(wallet, 1);
        assertTrue(TestApp.text(wallet).contains("Photo Purchased"));

        RecyclerView spendings = wallet.findViewById(R.id.rvPurchaseContents);
        // The click goes to the row's inner linear_item_parent_content view, not to itemView.
        spendings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_item_parent_content).performClick();
        String text = TestApp.text(wallet);
        assertTrue(text, text.contains("Content: c-photo-3"));
        // Shows 50 before and 25 after, the 25 coins spent above.
        assertTrue(text, text.contains("Balance Before: 50\nBalance After: 25"));
    }

    @Test
    public void rewardsLoadWhenTheirTabIsOpened() {
        PaytmWalletActivity wallet = wallet();

        history(wallet, 2);

        String text = TestApp.text(wallet);
        assertTrue(text, text.contains("Rewarded 50 coins on The Aria Sen App."));
    }
}
