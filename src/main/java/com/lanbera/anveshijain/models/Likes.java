package com.lanbera.anveshijain.models;

/**
 * Plain status response of the device-token update.
 */
public class Likes {
    public int status_code;
}
