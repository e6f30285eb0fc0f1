package com.lanbera.anveshijain.models;

/**
 * One like: the customer who gave it.
 */
public class LikesInfo {
    public LikesData customer;
}
