package com.lanbera.anveshijain.models.gifts;

import com.lanbera.anveshijain.models.Photo;

/**
 * A gift or sticker of the catalogue.
 */
public class GiftsPackItem {
    public String _id;
    public String type;
    public Integer coins;
    public Photo photo;
}
