/*
 * Maps the greeting request response. It gives the booked shoutout with its occasion, schedule,
 * names, message and status history, along with the id of its passbook entry.
 */
package com.lanbera.anveshijain.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the greeting request call: the booked greeting and its passbook entry.
 */
public class RequestGreeting {
    public boolean error;
    /**
     * A plain array here, while RequestPrivateCallModel uses a List; both parse from a JSON array.
     */
    public String[] error_messages;
    public String message;
    public Data data;

    public static class Data {
        public Passbook passbook;
        public Shoutout shoutout;

        public static class Passbook {
            @SerializedName("_id")
            public String id;
        }

        public static class Shoutout {
            @SerializedName("_id")
            public String id;
            public Occasion occasion;
            @SerializedName("schedule_at")
            public String scheduleAt;
            @SerializedName("to_name")
            public String toName;
            @SerializedName("from_name")
            public String fromName;
            public String relationship;
            public String message;
            @SerializedName("created_at")
            public String createdAt;
            /**
             * Reuses the history entry type of GreetingsList, so changing that type changes how
             * this response parses.
             */
            public List<GreetingsList.Data.History> history;
        }

        public static class Occasion {
            public String name;
        }
    }
}
