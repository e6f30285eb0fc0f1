/*
 * Holds one in-app purchase, parsed from the Play Store's JSON purchase data. The constructor
 * reads each field out of the JSON and keeps the raw text and the signature beside them. IabHelper
 * builds these objects and uses the token and item type when consuming.
 */
package com.lanbera.anveshijain.inapppurchases;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the Play Store reports it: the signed JSON and its signature.
 */
public class Purchase {
    public String itemType;
    public String orderId;
    public String packageName;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String token;
    /**
     * The JSON is kept exactly as received, because the signature covers this exact string.
     */
    public String originalJson;
    public String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // A JSONException is thrown only when the text is not a JSON object. Missing keys do not
        // throw: they leave strings empty and numbers at 0.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // "token" is preferred, with "purchaseToken" as the fallback. If neither key exists the
        // token is empty, and consumeAsync then reports a missing token.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
