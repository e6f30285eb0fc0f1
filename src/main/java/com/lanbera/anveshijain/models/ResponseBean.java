package com.lanbera.anveshijain.models;

/**
 * Plain status response of write calls (comment, reply, vote, profile update).
 */
public class ResponseBean {
    public int status_code;
    public String message;
}
