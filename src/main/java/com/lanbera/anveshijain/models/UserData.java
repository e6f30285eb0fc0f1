/*
 * Holds the customer's profile as parsed from a response; it is Serializable so ResponseData can
 * write it, badges included, into a Parcel.
 */
package com.lanbera.anveshijain.models;

import java.io.Serializable;
import java.util.List;

/**
 * The customer's profile.
 */
public class UserData implements Serializable {
    public String _id;
    public String first_name;
    public String last_name;
    public String email;
    public String mobile;
    public String gender;
    public String picture;
    public String dob;
    public boolean email_verified;
    public boolean mobile_verified;
    public boolean profile_completed;
    public String activity_version;
    public List<FanBadges> badges;
}
