package com.android.billingclient.api;

/** Stand-in for the Play Billing Library 3.x (not served here): consume results. */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
