package com.lanbera.anveshijain.models;

import java.io.Serializable;

/**
 * The artist object embedded in config, history and ledger items.
 */
public class Artist implements Serializable {
    public String _id;
    public String first_name;
    public String last_name;
    public String email;
    public String date_diff_for_human;
    public Photo photo;
    public Photo cover;
}
