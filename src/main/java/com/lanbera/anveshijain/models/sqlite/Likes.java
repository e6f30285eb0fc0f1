package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the likes table (1): the JSON list of content ids the customer has liked.
 */
public class Likes {
    private String like_content_ids;

    public String getLike_content_ids() {
        return like_content_ids;
    }

    public void setLike_content_ids(String like_content_ids) {
        this.like_content_ids = like_content_ids;
    }
}
