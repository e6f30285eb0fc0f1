package com.lanbera.anveshijain.models;

import java.io.Serializable;

/**
 * A photo or video of a wardrobe item.
 */
public class Media implements Serializable {
    public String type;
    public String url;
    public String cover;
}
