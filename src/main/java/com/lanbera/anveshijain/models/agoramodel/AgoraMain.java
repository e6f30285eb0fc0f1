package com.lanbera.anveshijain.models.agoramodel;

/**
 * Response of the live token calls.
 */
public class AgoraMain {
    public int status_code;
    public String message;
    public AgoraData data;
}
