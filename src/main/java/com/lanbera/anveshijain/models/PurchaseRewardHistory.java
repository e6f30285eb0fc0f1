/*
 * Maps one page of the reward history response; only the total count of rewards is read from its
 * paging block.
 */
package com.lanbera.anveshijain.models;

import java.util.ArrayList;

/**
 * Response of the reward history call.
 */
public class PurchaseRewardHistory {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<PurchaseRewardHistoryItem> list;
        public PaginateData paginate_data;
    }

    public static class PaginateData {
        public int total;
    }
}
