package com.lanbera.anveshijain.models;

/**
 * One fan on the leader board.
 */
public class FansList {
    public String _id;
    public String first_name;
    public String last_name;
    public String identity;
    public String picture;
    public FanBadges badge;
}
