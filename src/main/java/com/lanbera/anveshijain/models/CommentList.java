/*
 * Holds one comment or reply as parsed from a response, with its text, type, status, author names
 * and profile, and the number of replies under it.
 */
package com.lanbera.anveshijain.models;

/**
 * One comment or reply with its author.
 */
public class CommentList {
    public String _id;
    public String comment;
    public String type;
    public String status;
    public String date_diff_for_human;
    public String commented_by;
    public String replied_by;
    public String customer_name;
    public UserData user;
    public Stats stats;

    public static class Stats {
        public int replies;
    }
}
