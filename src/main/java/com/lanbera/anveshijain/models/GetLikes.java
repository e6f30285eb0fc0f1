/*
 * Carries one page of likes as parsed from a response, with the current and last page numbers that
 * bound further paging.
 */
package com.lanbera.anveshijain.models;

import java.util.List;

/**
 * Response of the likes list call.
 */
public class GetLikes {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public List<LikesInfo> list;
        public PaginateData paginate_data;
    }

    public static class PaginateData {
        public int current_page;
        public int last_page;
    }
}
