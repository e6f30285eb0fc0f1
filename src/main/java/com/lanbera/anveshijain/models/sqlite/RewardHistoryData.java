/*
 * Holds one coin reward as strings: when it was updated, the coins, the reward title and the
 * artist's name and photo.
 */
package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the reward history table (11).
 */
public class RewardHistoryData {
    public String _id;
    public String updated_at;
    public String coins;
    public String reward_title;
    public String artist_first_name;
    public String artist_last_name;
    public String artist_photo;
}
