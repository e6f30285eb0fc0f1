/*
 * Tests buying coins through the Paytm gateway on a signed-in fan whose backend balance starts at
 * 50. packs builds the pack list from the backend and opens the packs screen with it. buyFirstPack
 * clicks the first pack's buy button and waits until the screen finishes or a non-progress dialog
 * appears. PaytmPGService.setTestResponse sets the gateway's answer before a test, and tearDown
 * clears it. The tests then compare the screen's text, toast and finishing state with the balance
 * read back from the backend.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.models.coinpackages.CoinsPackItem;
import com.lanbera.anveshijain.models.coinpackages.InAppProductItem;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.stub.server.LocalServers;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Buying coins with Paytm: checksum at the backend, the gateway's answer, and the purchase recorded. */
@RunWith(RobolectricTestRunner.class)
public class PaytmPkgActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * The signed-in fan's token, used after each purchase to read the balance from the backend.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("paytm@fans.example");
    }

    /**
     * Clears the gateway's answer so it cannot carry into the next test; with no answer set, the
     * purchase ends as a cancellation, which aCancelledPaymentBuysNothing relies on.
     */
    @After
    public void tearDown() {
        PaytmPGService.setTestResponse(null);
    }

    /** The packs screen with the list the wallet's Paytm button hands it (FragmentDiamonds). */
    private static PaytmPkgActivity packs() throws Exception {
        // Each backend pack becomes an in-app item with an "INR " price, INR currency and type
        // "Paytm", the list passed to the screen in "PKG_LIST".
        ArrayList<InAppProductItem> list = new ArrayList<>();
        for (CoinsPackItem pack : ApiClient.get().getPaytmCoinsPackage("YOUR_MODULE_ID", "android", "3.0.9")
                .execute().body().data.list) {
            InAppProductItem item = new InAppProductItem();
            item.packageId = pack._id;
            item.price = "INR " + pack.price;
            item.coins = pack.coins;
            item.price_currency_code = "INR";
            item.type = "Paytm";
            list.add(item);
        }
        return TestApp.open(PaytmPkgActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaytmPkgActivity.class)
                .putParcelableArrayListExtra("PKG_LIST", list));
    }

    /**
     * The row must already be laid out, since findViewHolderForAdapterPosition gives null for an
     * unbound position.
     */
    private static void buyFirstPack(PaytmPkgActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rcv);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvBuyCoins).performClick();
        // A progress dialog alone is no answer, so only a showing dialog of another kind, or the
        // screen finishing, ends the wait (up to 10).
        CoinPurchases.runUntil(() -> screen.isFinishing() || ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && !(dialog instanceof ProgressDialog)), 10);
        // One more step lets the dialog's text and any toast settle before the caller reads them.
        TestApp.run(1);
    }

    /**
     * TXNID comes from nanoTime, so each answer carries a different transaction id.
     */
    private static Bundle gatewayAnswer(String code, String message) {
        Bundle answer = new Bundle();
        answer.putString("RESPCODE", code);
        answer.putString("RESPMSG", message);
        answer.putString("TXNID", "PTM" + System.nanoTime());
        answer.putString("CURRENCY", "INR");
        return answer;
    }

    @Test
    public void aCancelledPaymentBuysNothing() throws Exception {
        PaytmPkgActivity screen = packs();
        String text = TestApp.text(screen);
        // The first row shows the pack as "100" coins over "INR 49".
        assertTrue(text, text.contains("100\nINR 49"));

        buyFirstPack(screen);

        assertTrue(TestApp.text(screen).contains("Payment Transaction Failed Transaction cancelled"));
        assertFalse(screen.isFinishing());
        // A cancelled payment leaves the backend balance at its starting 50.
        assertEquals("50", CoinPurchases.balance(token));
    }

    @Test
    public void aChecksumThatCannotBeHadIsReportedAndBuysNothing() throws Exception {
        PaytmPkgActivity screen = packs();
        // The servers stop after the packs have loaded, so only the checksum request of the
        // purchase meets a down backend.
        LocalServers.stop();

        buyFirstPack(screen);

        String text = TestApp.text(screen);
        assertTrue(text, text.contains("Oops! Something went wrong. Please try again later."));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPaidOrderIsRecordedAtTheBackendAndCredited() throws Exception {
        // With the gateway answering "01" the order is recorded: the balance goes from 50 to 150
        // with the first pack's 100 coins, and the screen closes.
        PaytmPGService.setTestResponse(gatewayAnswer("01", "Txn Success"));
        PaytmPkgActivity screen = packs();

        buyFirstPack(screen);

        assertEquals("Transaction successful", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("150", CoinPurchases.balance(token));
    }

    @Test
    public void aDeclinedPaymentIsReportedAndCreditsNothing() throws Exception {
        // A "227" answer shows the gateway's own message in a dialog and credits nothing.
        PaytmPGService.setTestResponse(gatewayAnswer("227", "Your payment has been declined by your bank."));
        PaytmPkgActivity screen = packs();

        buyFirstPack(screen);

        boolean shown = false;
        // Every shown dialog is checked, because the message dialog need not be the latest one;
        // android.R.id.message is the message view of a standard alert.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown |= dialog.isShowing() && message != null
                    && message.getText().toString().equals("Your payment has been declined by your bank.");
        }
        assertTrue("the gateway's message is shown", shown);
        assertFalse(screen.isFinishing());
        assertEquals("50", CoinPurchases.balance(token));
    }
}
