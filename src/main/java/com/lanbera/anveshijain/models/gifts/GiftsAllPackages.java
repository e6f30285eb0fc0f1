/*
 * One Data holds fields for both calls, so a caller reads only those its call fills; it has two
 * balance fields, coins_after_purchase and purchase.coins_after_txn.
 */
package com.lanbera.anveshijain.models.gifts;

import java.util.ArrayList;

/**
 * Response of the gift/sticker catalogue and of the send-gift calls.
 */
public class GiftsAllPackages {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<GiftsPackItem> list;
        public int[] quantities;
        public String stickers_price;
        public String coins_after_purchase;
        public Purchase purchase;
    }

    public static class Purchase {
        public String coins_after_txn;
    }
}
