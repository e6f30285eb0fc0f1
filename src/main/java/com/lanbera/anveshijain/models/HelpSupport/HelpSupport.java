package com.lanbera.anveshijain.models.HelpSupport;

/**
 * Response of the help and support query call.
 */
public class HelpSupport {
    public String message;
}
