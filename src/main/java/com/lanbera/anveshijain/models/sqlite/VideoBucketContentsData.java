/*
 * Holds one videos-tab item as plain fields, mostly strings even for counts and flags; unlike
 * BucketContentsData it is not Parcelable and has no parent_id, level or ordering.
 */
package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the video contents table (6): one item of the videos tab.
 */
public class VideoBucketContentsData {
    public String _id;
    public String code;
    public String bucket_id;
    public String type;
    public String name;
    public String caption;
    public String source;
    public String created_at;
    public String updated_at;
    public String date_diff_for_human;
    public String is_album;
    public String coins;
    public String commercial_type;
    public String locked;
    /**
     * An int count of child items, where BucketContentsData keeps count as a string.
     */
    public int childrenCount;
    public String photo_cover;
    public String video_cover;
    public String player_type;
    public String video_url;
    public String embed_code;
    public String like_count;
    public String comment_count;
    public String is_commentbox_enable;
    public String duration;
    public String partial_play_duration;
    public String web_label;
    public String web_url;
    public String age_restriction_label;
    public String expired_at;
    public String total_votes;
    /**
     * Boxed, so an unknown view count is null, not 0.
     */
    public Long views;
    public boolean is_expired;
}
