package com.android.billingclient.api;

/** Stand-in for the Play Billing Library 3.x (not served here): connection events. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
