/*
 * Maps the home dashboard response through Gson into private fields exposed only through getters,
 * so callers can read them but not set them. The list and object getters return null when their
 * key was missing, and getStatusCode returns zero.
 */
package com.lanbera.anveshijain.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the home dashboard call: banners and content rows, paged.
 */
public class HomeModel {
    @SerializedName("status_code")
    private int statusCode;
    @SerializedName("error_messages")
    private List<String> errorMessages;
    private Data data;

    public int getStatusCode() {
        return statusCode;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<BucketInnerContent> list;
        @SerializedName("paginate_data")
        private PaginateData paginateData;

        public List<BucketInnerContent> getList() {
            return list;
        }

        public PaginateData getPaginateData() {
            return paginateData;
        }
    }

    /**
     * Only the last page number is read from the paging block.
     */
    public static class PaginateData {
        public int last_page;
    }
}
