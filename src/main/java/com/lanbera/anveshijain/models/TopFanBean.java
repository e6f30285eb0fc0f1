package com.lanbera.anveshijain.models;

/**
 * Response of the top-fans call.
 */
public class TopFanBean {
    public int status_code;
    public String message;
    public FansListResponse data;
}
