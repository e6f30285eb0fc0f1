package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the pending purchases table (7): a purchase not yet accepted by the server.
 */
public class InAppPurchasePackageData {
    public String package_id;
    public String transaction_price;
    public String currency_code;
    public String vendor_order_id;
    public String app_package_name;
    public String package_sku;
    public String purchase_key;
}
