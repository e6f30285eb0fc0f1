package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the purchased contents table: the unlocked images of a content the customer bought.
 */
public class PurchaseContent {
    public String type;
    public String photo_thumb;
    public String photo_small;
    public String portrait_photo_small;
    public String photo_cover;
}
