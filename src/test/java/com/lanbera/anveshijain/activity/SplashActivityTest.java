/*
 * Launches the app's splash screen and checks where it sends a signed-in fan and what it does at
 * start-up. Tests either follow the first two screens shown through AppRunner, or open splash with
 * the package's launcher intent plus extras through launch(). Purchases stored in SqliteDBHandler
 * before launch are sent to the backend and are gone afterwards, whether they were credited or
 * refused. A notification deep link is followed by the first home screen only.
 */
package com.lanbera.anveshijain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.lanbera.anveshijain.AppRunner;
import com.lanbera.anveshijain.TestApp;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.sqlite.InAppPurchasePackageData;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.utils.BucketHelper;
import com.lanbera.anveshijain.utils.SqliteDBHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The launcher: where a signed-in fan is sent, stored purchases sent again, and notification links. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test, so a bucket list, helper or link left by an earlier
        // test could change the routing checked here.
        HomeScreen.bucketList = null;
        BucketHelper.helper = null;
        Appconstants.DeepLink = "";
    }

    /**
     * Builds a stored purchase row from a billing Purchase, taking its SKU, order id and purchase
     * token, with the given package id and price in INR.
     */
    static InAppPurchasePackageData purchase(String packageId, Purchase sale, String price) {
        InAppPurchasePackageData row = new InAppPurchasePackageData();
        row.package_id = packageId;
        row.package_sku = sale.getSku();
        row.transaction_price = price;
        row.currency_code = "INR";
        row.vendor_order_id = sale.getOrderId();
        row.app_package_name = "com.lanbera.anveshijain";
        row.purchase_key = sale.getPurchaseToken();
        return row;
    }

    static String serverCoins(String token) throws Exception {
        return PostApiClient.get().getCoinsXp(token, "3.0.9").execute().body().data.coins;
    }

    /**
     * Uses the same intent the launcher uses to start the app, with the test's extras added.
     */
    private static SplashActivity launch(Intent extras) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return TestApp.open(SplashActivity.class, intent.putExtras(extras));
    }

    @Test
    public void aSignedInFanGoesHomeWithTheCoinBalanceFromTheServer() throws Exception {
        TestApp.signIn("riya@fans.example");

        // The second screen shown after splash is where the fan was routed.
        List<Activity> shown = AppRunner.run(2, activity -> { });

        assertEquals(HomeScreen.class, shown.get(1).getClass());
        // riya holds 320 coins on the server, and the home screen shows that figure.
        assertEquals("320", ((HomeScreen) shown.get(1)).tvCoinsBalance.getText().toString());
    }

    @Test
    public void aFanUnderSixteenGoesToTheDateOfBirthCheck() throws Exception {
        String token = TestApp.signIn("riya@fans.example");
        HashMap<String, RequestBody> fields = new HashMap<>();
        fields.put("dob", RequestBody.create(MediaType.parse("text/plain"), "2012-07-07"));
        // The birth date is changed on the backend, and the updated customer is stored in
        // SingletonUserInfo. Splash then routes the fan to the date-of-birth check.
        SingletonUserInfo.getInstance().setUserDetails(
                PostApiClient.get().updateUserV2(token, fields, null).execute().body().data.customer);

        List<Activity> shown = AppRunner.run(2, activity -> { });

        assertEquals(ActivityDOBVerification.class, shown.get(1).getClass());
    }

    @Test
    public void aStoredPurchaseSoldOnPlayIsCreditedAndForgotten() throws Exception {
        String token = TestApp.signIn("riya@fans.example");
        SqliteDBHandler.getInstance().insertData(7, purchase("pk-1", CoinPurchases.sold("coins_100"), "49"));

        launch(new Intent());

        // Waits until the stored row is gone, then checks the credit: 320 plus 100 from coins_100
        // gives 420.
        HomeScreenTest.until(() -> SqliteDBHandler.getInstance().readAllData(7).isEmpty());
        assertEquals("420", serverCoins(token));
    }

    @Test
    public void aStoredPurchasePlayNeverSoldIsRefusedAndDropped() throws Exception {
        String token = TestApp.signIn("riya@fans.example");
        // This purchase was never sold: its token is made up and it carries an empty signature.
        Purchase madeUp = new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"coins_100\",\"purchaseToken\":\"made-up\"}", "");
        SqliteDBHandler.getInstance().insertData(7, purchase("pk-1", madeUp, "49"));

        launch(new Intent());

        HomeScreenTest.until(() -> SqliteDBHandler.getInstance().readAllData(7).isEmpty());
        // The purchase is refused and the row is still removed, so the balance stays at 320.
        assertEquals("320", serverCoins(token));
    }

    @Test
    public void aNotificationsLinkIsFollowedOnce() throws Exception {
        TestApp.signIn("riya@fans.example");
        // The link arrives in the deeplink extra, as a notification would bring it.
        SplashActivity splash = launch(new Intent().putExtra("deeplink", "private-video-call"));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());

        HomeScreenTest.open(null);
        // The first home screen opened afterwards follows the link to the private call list.
        assertEquals(PrivateCallListActivity.class.getName(), HomeScreenTest.next(splash));

        HomeScreen again = HomeScreenTest.open(null);
        // A second home screen starts nothing, so the link is followed only once.
        assertNull(HomeScreenTest.next(again));
    }
}
