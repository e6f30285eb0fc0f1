package com.lanbera.anveshijain.inapppurchases;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, as a query of the billing service returned them.
 */
public class Inventory {
    public final Map<String, Purchase> purchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
