/*
 * Gson-mapped model of a paginated question-and-answer response. The top-level message, error flag
 * and status code wrap a Data object, which holds the list of entries, the paging counters and
 * cache metadata. Each nested static class mirrors one level of JSON nesting, and each field is
 * bound to its JSON key through @SerializedName. All fields are public and use boxed types, so a
 * key missing from the response leaves its field null rather than zero or false.
 */
package com.lanbera.anveshijain.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AskPojo {

    @SerializedName("message")
    @Expose
    public String message;
    /**
     * Boxed Boolean, so callers must handle null as well as true and false.
     */
    @SerializedName("error")
    @Expose
    public Boolean error;
    /**
     * Bound to the snake_case key "status_code".
     */
    @SerializedName("status_code")
    @Expose
    public Integer statusCode;
    @SerializedName("data")
    @Expose
    public Data data;

    public static class Data {

        @SerializedName("list")
        @Expose
        public java.util.List<List> list = null;
        @SerializedName("paginate")
        @Expose
        public Paginate paginate;
        @SerializedName("cache")
        @Expose
        public Cache cache;

        /**
         * One question entry with its answer, status and the asking customer; timestamps stay raw
         * strings and are not parsed here.
         */
        public static class List {

            @SerializedName("answer")
            @Expose
            public String answer;
            @SerializedName("customer")
            @Expose
            public Customer customer;
            /**
             * The JSON key "_id" is bound to the Java field id.
             */
            @SerializedName("_id")
            @Expose
            public String id;
            @SerializedName("question")
            @Expose
            public String question;
            @SerializedName("status")
            @Expose
            public String status;
            @SerializedName("created_at")
            @Expose
            public String createdAt;
            @SerializedName("updated_at")
            @Expose
            public String updatedAt;

            public static class Customer {

                @SerializedName("picture")
                @Expose
                public String picture;
                @SerializedName("name")
                @Expose
                public String name;
                @SerializedName("_id")
                @Expose
                public String id;

            }


        }

        /**
         * Paging counters as boxed Integers, each null when its key is absent.
         */
        public static class Paginate {

            @SerializedName("total")
            @Expose
            public Integer total;
            @SerializedName("per_page")
            @Expose
            public Integer perPage;
            @SerializedName("last_page")
            @Expose
            public Integer lastPage;
            @SerializedName("current_page")
            @Expose
            public Integer currentPage;
            @SerializedName("first_page_url")
            @Expose
            public String firstPageUrl;
            @SerializedName("from")
            @Expose
            public Integer from;
            @SerializedName("to")
            @Expose
            public Integer to;
            @SerializedName("path")
            @Expose
            public String path;

        }

        /**
         * Cache metadata from the response; cacheMiss is boxed and may be null.
         */
        public static class Cache {

            @SerializedName("hash_name")
            @Expose
            public String hashName;
            @SerializedName("hash_field")
            @Expose
            public String hashField;
            @SerializedName("cache_miss")
            @Expose
            public Boolean cacheMiss;

        }

    }

}
