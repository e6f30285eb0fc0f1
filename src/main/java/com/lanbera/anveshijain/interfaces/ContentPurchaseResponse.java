package com.lanbera.anveshijain.interfaces;

/**
 * Result of a content purchase for the item at the given position.
 */
public interface ContentPurchaseResponse {
    void contentPurchaseResponse(boolean isPurchased, int position);
}
