package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Play Billing Library 3.x (not served here): there is no Play Store here, so
 * billing is unavailable, nothing can be bought and there are no purchases. Only a test may set up
 * a store with {@link #setTestStore}; results are reported on the main thread. Play's record of a
 * sale is the system property "billing.sold.&lt;purchase token&gt;" = "&lt;order id&gt; &lt;product id&gt;",
 * where the backend stand-in in the same JVM checks the purchases the app reports.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private static List<SkuDetails> testStore;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: a store that sells these products and completes every purchase. */
    public static void setTestStore(List<SkuDetails> skus) {
        testStore = skus;
    }

    /**
     * The context is ignored here, while the real library uses it to bind to the Play Store.
     */
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    /**
     * Here the result is OK only when a test store is set and BILLING_UNAVAILABLE otherwise, and
     * onBillingServiceDisconnected is never called; the real client reports the outcome of
     * connecting to the Play Store.
     */
    public void startConnection(@NonNull BillingClientStateListener stateListener) {
        ready = testStore != null;
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(disconnected(), null);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : testStore) {
            if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Completes at once with a new owned purchase and no purchase screen, unlike the real client,
     * which reports a result only after the user finishes Play's flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA.test-" + UUID.randomUUID())
                    .put("packageName", activity.getPackageName())
                    .put("productId", params.getSkuDetails().getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.add(purchase);
        System.setProperty("billing.sold." + purchase.getPurchaseToken(),
                purchase.getOrderId() + " " + purchase.getSku());
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onPurchasesUpdated(ok, Collections.singletonList(purchase)));
        return ok;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = disconnected();
        if (ready) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    owned.remove(purchase);
                    result = new BillingResult(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        BillingResult answer = result;
        mainHandler.post(() -> responseListener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; the real builder's build throws unless pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
