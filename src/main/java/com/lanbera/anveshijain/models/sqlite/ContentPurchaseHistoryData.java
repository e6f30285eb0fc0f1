/*
 * Holds one spend of coins on a content item as plain strings: coins spent, balance before and
 * after, the item's name, type and media fields, and the artist's name.
 */
package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the spending history table (10).
 */
public class ContentPurchaseHistoryData {
    public String _id;
    public String coins;
    public String coins_before_purchase;
    public String coins_after_purchase;
    public String updated_at;
    public String txn_timestamp;
    public String is_album;
    public String artist_first_name;
    public String artist_last_name;
    public String name;
    public String type;
    public String photo_cover;
    public String video_cover;
    public String embed_code;
    public String player_type;
    public String video_url;
}
