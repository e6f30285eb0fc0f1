package com.lanbera.anveshijain.models;

/**
 * The content a notification points to.
 */
public class NotificationData {
    public BucketInnerContent content;
}
