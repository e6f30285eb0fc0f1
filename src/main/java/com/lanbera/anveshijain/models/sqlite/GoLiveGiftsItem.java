package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the gifts table (4): a gift or sticker with its thumbnail and price in coins.
 */
public class GoLiveGiftsItem {
    public String _id;
    public String thumb;
    public String type;
    public Integer coins;
}
