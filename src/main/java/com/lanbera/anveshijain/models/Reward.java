package com.lanbera.anveshijain.models;

import java.io.Serializable;

/**
 * Reward granted on login or sign-up, shown once in a dialog.
 */
public class Reward implements Serializable {
    public String description;
}
