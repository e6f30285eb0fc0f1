package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Paytm payment gateway SDK 1.x (not served here): the payment page cannot be
 * opened here, so every transaction ends cancelled and unpaid, reported on the main thread. Only
 * a test may make the gateway answer with a response of its own through {@link #setTestResponse}.
 */
public class PaytmPGService {

    private static Bundle testResponse;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PaytmOrder order;

    private PaytmPGService() {
    }

    /**
     * For tests only: the response the gateway gives to the next transactions (with the order's
     * ORDERID and TXNAMOUNT).
     */
    public static void setTestResponse(Bundle response) {
        testResponse = response;
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        if (order == null) {
            throw new IllegalStateException("Order is not initialized");
        }
        if (testResponse != null) {
            // the gateway answers for the order it was given
            Bundle response = new Bundle(testResponse);
            response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
            mainHandler.post(() -> callback.onTransactionResponse(response));
            return;
        }
        Bundle cancelled = new Bundle();
        cancelled.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        cancelled.putString("STATUS", "TXN_FAILURE");
        cancelled.putString("RESPMSG", "Transaction cancelled");
        mainHandler.post(() -> callback.onTransactionCancel("Transaction cancelled", cancelled));
    }
}
