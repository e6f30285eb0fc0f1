package com.lanbera.anveshijain.models;

/**
 * A live comment in the form "comment~userName[~imageUrl]".
 */
public class Message {
    private String message;

    public String getMessage() {
        return message;
    }
}
