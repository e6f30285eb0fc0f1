package com.lanbera.anveshijain.models;

/**
 * Response of the greetings quota call: how many greeting requests are still open.
 */
public class GreetingsQuota {
    public String message;
    public Data data;

    public static class Data {
        public Shoutout shoutout;
    }

    public static class Shoutout {
        public int quota_remaining;
    }
}
