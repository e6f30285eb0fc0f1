package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the in-app packages table (3): a Play Store product joined with the server's coin pack.
 */
public class InAppPackages {
    public String productId;
    public String price;
    public String type;
    public String price_amount_micros;
    public String price_currency_code;
    public String title;
    public String description;
    public Integer coins;
    public String packageId;
    public boolean offer;
}
