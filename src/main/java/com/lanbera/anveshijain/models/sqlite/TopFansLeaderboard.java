/*
 * Holds one fan of the leader board; build it empty and fill it through the setters, or set
 * everything at once through the six-argument constructor.
 */
package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the top-fans table (12): one fan of the leader board.
 */
public class TopFansLeaderboard {
    public String first_name;
    public String last_name;
    public String identity;
    public String picture;
    public String icon;
    /**
     * Set only through the full constructor or the public field, because no setter exists for it.
     */
    public boolean fan_of_the_month;

    public TopFansLeaderboard() {
    }

    /**
     * Arguments map one-to-one, in order, onto the fields.
     */
    public TopFansLeaderboard(String first_name, String last_name, String identity, String picture, String icon, boolean fan_of_the_month) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.identity = identity;
        this.picture = picture;
        this.icon = icon;
        this.fan_of_the_month = fan_of_the_month;
    }

    /**
     * The setters only store the value, null included.
     */
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
