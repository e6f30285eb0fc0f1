/*
 * Maps the wardrobe list, orders and purchase responses into one type: list calls fill lists and
 * the paging counts, while a purchase fills the coin balance left after the transaction.
 */
package com.lanbera.anveshijain.models;

import java.util.List;

/**
 * Response of the wardrobe list, orders and purchase calls.
 */
public class WardrobeResponse {
    public int status_code;
    public boolean error;
    public String[] error_messages;
    public String message;
    public Data data;

    public static class Data {
        public List<WardrobeList> lists;
        public PaginateData paginate_data;
        public Purchase purchase;
    }

    public static class PaginateData {
        public int last_page;
        public int total;
    }

    public static class Purchase {
        public String coins_after_txn;
    }
}
