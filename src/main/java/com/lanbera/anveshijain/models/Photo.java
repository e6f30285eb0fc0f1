package com.lanbera.anveshijain.models;

import java.io.Serializable;

/**
 * Image urls of an item in several sizes.
 */
public class Photo implements Serializable {
    public String thumb;
    public String cover;
    public String medium;
    public String xsmall;
}
