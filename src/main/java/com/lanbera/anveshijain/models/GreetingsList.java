/*
 * Maps a paged greetings or private-call history response through Gson, using SerializedName to
 * bind snake_case keys to camelCase fields. Each list entry carries its status, string timestamps,
 * a history of status changes and its video urls.
 */
package com.lanbera.anveshijain.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the greetings (shoutouts) and private-call history lists.
 */
public class GreetingsList {
    /**
     * Boxed Integer, so it stays null when the key is absent instead of reading as zero.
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

        /**
         * One status change of an entry; RequestGreeting reuses this type for its shoutout
         * history, so changes here affect both.
         */
        public static class History {
            public String status;
            public String executed_at;
        }

        public static class Video {
            public String cover;
            public String url;
            public String url_naked;
            public String xsmall;
        }

        public static class List {
            @SerializedName("_id")
            public String id;
            @SerializedName("passbook_id")
            public String passbookId;
            public String message;
            public String status;
            public String reason;
            @SerializedName("created_at")
            public String createdAt;
            @SerializedName("schedule_at")
            public String scheduleAt;
            public java.util.List<History> history;
            public Video video;
        }
    }
}
