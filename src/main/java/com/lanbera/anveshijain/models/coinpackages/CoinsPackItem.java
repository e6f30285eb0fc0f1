package com.lanbera.anveshijain.models.coinpackages;

import com.lanbera.anveshijain.models.Artist;

/**
 * A coin pack of the catalogue, or one purchase of a pack in the purchase history.
 */
public class CoinsPackItem {
    public String _id;
    public String sku;
    public Integer coins;
    public boolean offer;
    public String price;

    public String name;
    public String updated_at;
    public String transaction_price;
    public int package_coins;
    public String order_status;
    public int xp;
    public String vendor;
    public String vendor_order_id;
    public String currency_code;
    public String platform;
    public String coins_before_purchase;
    public String coins_after_purchase;
    public Artist artist;
}
