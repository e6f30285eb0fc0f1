package com.lanbera.anveshijain.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the upcoming events, feedback and direct-line calls.
 */
public class HomePageResponse {
    @SerializedName("status_code")
    public int statusCode;
    public boolean error;
    @SerializedName("error_messages")
    public List<String> errorMessages;
    public String message;
    public Data data;
}
