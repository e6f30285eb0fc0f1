package com.lanbera.anveshijain.models;

import java.util.ArrayList;

/**
 * Response of the bucket contents calls: one page of content items.
 */
public class MenuBucket {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<BucketInnerContent> list;
        public PaginateData paginate_data;
    }

    public static class PaginateData {
        public int last_page;
        public int total;
    }
}
