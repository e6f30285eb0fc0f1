package com.lanbera.anveshijain.models;

import java.util.ArrayList;

/**
 * Response of the menu buckets call: the artist's content buckets.
 */
public class MenuBucket2 {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<BucketDetails> list;
    }
}
