package com.lanbera.anveshijain.models;

/**
 * The customer behind a like.
 */
public class LikesData {
    public String first_name;
    public String last_name;
    public String picture;
}
