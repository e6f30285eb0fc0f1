package com.lanbera.anveshijain.models;

import java.util.ArrayList;

/**
 * Response of the comments and replies calls: one page of comments.
 */
public class Comment {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<CommentList> list;
        public PaginateData paginate_data;
    }

    public static class PaginateData {
        public int total;
    }
}
