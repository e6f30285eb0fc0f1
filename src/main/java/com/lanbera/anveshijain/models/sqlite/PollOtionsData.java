package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the poll options table: one option of a poll with its vote count.
 */
public class PollOtionsData {
    public String id;
    public String poll_content_id;
    public String label;
    public long votes;

    public String getId() {
        return id;
    }

    public String getPoll_content_id() {
        return poll_content_id;
    }

    public String getLabel() {
        return label;
    }

    public long getVotes() {
        return votes;
    }
}
