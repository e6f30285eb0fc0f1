package com.lanbera.anveshijain.models;

/**
 * A language the artist takes private calls in.
 */
public class Artist_languages {
    public String _id;
    public String name;
}
