/*
 * Holds one coin-pack purchase entirely as strings, coin counts and xp included, with the wallet
 * balances before and after, the vendor order details and the artist's name and photo, so the
 * whole row can be serialized.
 */
package com.lanbera.anveshijain.models.sqlite;

import java.io.Serializable;

/**
 * Row of the coin-pack purchase history table (9). Serializable for the details screen.
 */
public class CoinPkgPurchaseHistoryData implements Serializable {
    public String _id;
    public String name;
    public String updated_at;
    public String transaction_price;
    public String package_coins;
    public String order_status;
    public String xp;
    public String vendor;
    public String vendor_order_id;
    public String currency_code;
    public String previous_wallet_balance;
    public String current_wallet_balance;
    public String platform;
    public String artist_first_name;
    public String artist_last_name;
    public String artist_photo;
}
