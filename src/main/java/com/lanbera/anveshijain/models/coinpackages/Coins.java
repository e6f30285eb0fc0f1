package com.lanbera.anveshijain.models.coinpackages;

import java.util.ArrayList;

/**
 * Response of the wallet balance call and of the coin-pack purchase history.
 */
public class Coins {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public String coins;
        public ArrayList<CoinsPackItem> list;
        public PaginateData paginate_data;
    }

    public static class PaginateData {
        public int total;
    }
}
