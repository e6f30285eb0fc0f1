package com.lanbera.anveshijain.models;

import com.lanbera.anveshijain.models.gifts.GiftsPackItem;

/**
 * One spending: the content, gift or sticker bought and the coins paid.
 */
public class PurchaseContentHistoryItem {
    public String _id;
    public String type;
    public String entity;
    public String coins;
    public String coins_before_purchase;
    public String coins_after_purchase;
    public String updated_at;
    public Artist artist;
    public BucketInnerContent content;
    public GiftsPackItem gift;
}
