package com.lanbera.anveshijain.activity;

import com.android.billingclient.api.SkuDetails;
import com.lanbera.anveshijain.AppRunner;
import com.lanbera.anveshijain.retrofit.PostApiClient;

import org.json.JSONException;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the wallet tests share: coin packs bought at the stand-in backend, and a Play store's products. */
public final class CoinPurchases {

    private CoinPurchases() {
    }

    /** Records a bought Play package (as the coin store reports it) at the backend for the fan. */
    public static void buy(String token, String packageId, String sku, String price) throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        params.put("package_sku", sku);
        params.put("transaction_price", price);
        params.put("currency_code", "INR");
        params.put("vendor_order_id", "GPA." + UUID.randomUUID());
        params.put("purchase_key", UUID.randomUUID().toString());
        if (PostApiClient.get().purchaseInAppPackage(token, params, "3.0.9").execute().code() != 200) {
            throw new IllegalStateException("the backend did not record " + sku);
        }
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
