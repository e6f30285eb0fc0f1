package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing Library 3.x (not served here): product query results. */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
