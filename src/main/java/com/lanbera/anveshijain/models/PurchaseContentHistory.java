package com.lanbera.anveshijain.models;

import java.util.ArrayList;

/**
 * Response of the spending history call (content, gifts and stickers bought with coins).
 */
public class PurchaseContentHistory {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<PurchaseContentHistoryItem> list;
        public PaginateData paginate_data;
    }

    public static class PaginateData {
        public int total;
    }
}
