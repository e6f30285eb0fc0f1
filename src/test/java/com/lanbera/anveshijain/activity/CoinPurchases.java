package com.lanbera.anveshijain.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanbera.anveshijain.AppRunner;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the wallet tests share: coin packs bought at the stand-in backend, and a Play store's products. */
public final class CoinPurchases {

    private CoinPurchases() {
    }

    /** Records a Play package bought by the fan at the backend, as the coin store reports it. */
    public static void buy(String token, String packageId, String sku, String price) throws IOException, JSONException {
        Purchase purchase = sold(sku);
        HashMap<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        params.put("package_sku", sku);
        params.put("transaction_price", price);
        params.put("currency_code", "INR");
        params.put("vendor_order_id", purchase.getOrderId());
        params.put("purchase_key", purchase.getPurchaseToken());
        if (PostApiClient.get().purchaseInAppPackage(token, params, "3.0.9").execute().code() != 200) {
            throw new IllegalStateException("the backend did not record " + sku);
        }
    }

    /** A purchase of the product that the Play store (set up for this one sale) sells, as to the app. */
    public static Purchase sold(String sku) throws JSONException {
        BillingClient.setTestStore(Collections.singletonList(product(sku, 1)));
        List<Purchase> bought = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> bought.addAll(purchases)).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        client.launchBillingFlow(Robolectric.buildActivity(Activity.class).create().get(),
                BillingFlowParams.newBuilder().setSkuDetails(product(sku, 1)).build());
        BillingClient.setTestStore(null);
        shadowOf(Looper.getMainLooper()).idle();
        return bought.get(0);
    }

    /** The backend's balance of the fan. */
    public static String balance(String token) throws IOException {
        return PostApiClient.get().getCoinsXp(token, "3.0.9").execute().body().data.coins;
    }

    /** A product of the Play store, priced in rupees. */
    public static SkuDetails product(String sku, int rupees) throws JSONException {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"\u20b9" + rupees
                + ".00\",\"price_amount_micros\":" + rupees * 1000000L + ",\"price_currency_code\":\"INR\"}");
    }

    /** Runs the main looper (the servers answering) until the condition holds, at most maxSeconds. */
    public static void runUntil(BooleanSupplier condition, int maxSeconds) {
        for (int i = 0; i < maxSeconds * 4 && !condition.getAsBoolean(); i++) {
            AppRunner.run(Duration.ofMillis(250));
        }
    }
}
