package com.moengage.core.rest;

/** Stand-in for the MoEngage SDK 10.x (not served here): an answer of the MoEngage servers. */
public class Response {

    public final int responseCode;

    public Response(int responseCode) {
        this.responseCode = responseCode;
    }
}
