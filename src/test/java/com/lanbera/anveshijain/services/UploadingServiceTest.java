/*
 * Checks how the upload service re-sends purchases stored locally in table 7 to the backend. A
 * purchase that was really sold is credited and removed, and an unknown one is refused and removed
 * without credit. When two rows are stored, only the sent row is removed. With no network, the
 * service stops and keeps its row. Each test signs in, creates the service without starting it and
 * writes rows with a helper, then drives the service by running its timer task by hand, so no real
 * timer is involved; the service is destroyed after each test.
 */
package com.lanbera.anveshijain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.Purchase;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.activity.CoinPurchases;
import com.lanbera.anveshijain.activity.HomeScreenTest;
import com.lanbera.anveshijain.models.sqlite.InAppPurchasePackageData;
import com.lanbera.anveshijain.utils.SqliteDBHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The re-send of Play purchases the backend had not recorded yet (table 7), one a tick of the service's timer. */
@RunWith(RobolectricTestRunner.class)
public class UploadingServiceTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Session token of the signed-in buyer, used to read the coin balance from the backend.
     */
    private String token;
    private ServiceController<UploadingService> service;

    @Before
    public void signIn() throws Exception {
        token = TestApp.signIn("resend@fans.example");
        // Only create() runs; tick() invokes the update task directly instead of waiting for it to
        // be scheduled.
        service = Robolectric.buildService(UploadingService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** A purchase saved as the live screen's coin sheet saves one the backend did not take. */
    private static void unsent(Purchase sale, String price) {
        InAppPurchasePackageData purchase = new InAppPurchasePackageData();
        // The package id is fixed, while the sku, order id and purchase token come from the given
        // Purchase, so a purchase built by hand carries its own made-up token.
        purchase.package_id = "pk-1";
        purchase.package_sku = sale.getSku();
        purchase.transaction_price = price;
        purchase.currency_code = "INR";
        purchase.vendor_order_id = sale.getOrderId();
        purchase.app_package_name = RuntimeEnvironment.getApplication().getPackageName();
        purchase.purchase_key = sale.getPurchaseToken();
        SqliteDBHandler.getInstance().insertData(7, purchase);
    }

    private void tick() {
        // Runs one tick synchronously on the test thread, then TestApp.run(1) gives its queued
        // work a turn before the asserts.
        service.get().updateTask.run();
        TestApp.run(1);
    }

    @Test
    public void aStoredPurchaseSoldOnPlayIsRecordedAtTheBackendAndForgotten() throws Exception {
        unsent(CoinPurchases.sold("coins_100"), "49");

        tick();

        // The buyer starts at 50 coins, as the refused case shows, and the 100-coin pack brings
        // the balance to 150.
        assertEquals("150", CoinPurchases.balance(token));
        assertEquals(0, SqliteDBHandler.getInstance().readAllData(7).size());
        // With the table now empty, the next tick stops the service.
        tick();
        assertTrue("nothing left to send", shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPurchasePlayNeverSoldIsRefusedAndDroppedWithoutCredit() throws Exception {
        // Built from a JSON string and an empty signature rather than through CoinPurchases.sold,
        // so the backend has no matching sale.
        unsent(new Purchase("{\"orderId\":\"GPA.3345-0\",\"productId\":\"coins_100\",\"purchaseToken\":\"made-up\"}", ""), "49");

        tick();

        // The balance stays at 50, yet the row is still removed, so a refused purchase is not sent
        // again.
        assertEquals("50", CoinPurchases.balance(token));
        assertEquals(0, SqliteDBHandler.getInstance().readAllData(7).size());
    }

    @Test
    public void aTickForgetsThePurchaseItSentNotTheLastOneStored() throws Exception {
        unsent(CoinPurchases.sold("coins_100"), "49");
        Purchase refused = CoinPurchases.sold("coins_220");
        unsent(refused, "49");

        tick();

        // Row removal finishes asynchronously, so wait until one of the two rows is gone before
        // reading the table.
        HomeScreenTest.until(() -> SqliteDBHandler.getInstance().readAllData(7).size() < 2);
        List<InAppPurchasePackageData> left = SqliteDBHandler.getInstance().readAllData(7);
        assertEquals(1, left.size());
        // The row left is the second one stored. The row removed is the one that was sent, the
        // 100-coin pack, and only it is credited (50 + 100 = 150).
        assertEquals(refused.getOrderId(), left.get(0).vendor_order_id);
        assertEquals("150", CoinPurchases.balance(token));
    }

    @Test
    public void offlineTheServiceStopsAndKeepsThePurchase() throws Exception {
        unsent(CoinPurchases.sold("coins_100"), "49");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the service see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        tick();

        // Offline, the tick stops the service without sending anything, leaving the row in place
        // and the balance at 50.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, SqliteDBHandler.getInstance().readAllData(7).size());
        assertEquals("50", CoinPurchases.balance(token));
    }
}
