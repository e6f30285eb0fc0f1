package com.lanbera.anveshijain.models;

/**
 * Response of the config, profile, login and OTP calls.
 */
public class Login {
    public int status_code;
    public boolean error;
    public String[] error_messages;
    public String message;
    public ResponseData data;
}
