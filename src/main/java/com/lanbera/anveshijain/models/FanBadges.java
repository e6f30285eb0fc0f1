package com.lanbera.anveshijain.models;

import java.io.Serializable;

/**
 * A badge of a fan or of the customer.
 */
public class FanBadges implements Serializable {
    public String icon;
}
