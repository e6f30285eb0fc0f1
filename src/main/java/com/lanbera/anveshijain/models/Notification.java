package com.lanbera.anveshijain.models;

/**
 * Response of the notification detail calls.
 */
public class Notification {
    public int status_code;
    public String message;
    public NotificationData data;
}
