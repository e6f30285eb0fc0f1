package com.lanbera.anveshijain.models;

import java.io.Serializable;

/**
 * One reason a user can pick when reporting content.
 */
public class ReportOptionModel implements Serializable {
    public String label;
    public String description;
}
