package com.lanbera.anveshijain.models;

/**
 * One reward of coins granted to the customer.
 */
public class PurchaseRewardHistoryItem {
    public String _id;
    public String updated_at;
    public long coins;
    public String reward_title;
    public Artist artist;
}
