/*
 * Maps a paged private video call list through Gson. Each entry carries its status, coin cost,
 * message, decline reason, url and string timestamps.
 */
package com.lanbera.anveshijain.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the private video call list.
 */
public class PrivateCallListModel {
    /**
     * Boxed Integer, so an absent status code stays null instead of zero.
     */
    @SerializedName("status_code")
    public Integer statusCode;
    public String message;
    public Data data;

    public static class Data {
        public Paginate paginate;
        /**
         * The nested class named List shadows java.util.List here.
         */
        public java.util.List<List> list;

        public static class Paginate {
            @SerializedName("last_page")
            public int lastPage;
            public int total;
        }

        public static class List {
            @SerializedName("_id")
            public String id;
            @SerializedName("passbook_id")
            public String passbookId;
            public String status;
            /**
             * Also boxed, so it is null when an entry has no coins key.
             */
            public Integer coins;
            public String message;
            public String reason;
            public String url;
            @SerializedName("created_at")
            public String createdAt;
            /**
             * The key is scheduled_at, unlike schedule_at in the greetings list, so the two types
             * are not interchangeable.
             */
            @SerializedName("scheduled_at")
            public String scheduledAt;
        }
    }
}
