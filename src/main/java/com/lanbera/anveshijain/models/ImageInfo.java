package com.lanbera.anveshijain.models;

/**
 * An image of a slide show, given by its drawable resource id.
 */
public class ImageInfo {
    public int imageId;
}
