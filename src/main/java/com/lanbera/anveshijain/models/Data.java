package com.lanbera.anveshijain.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of a {@link HomePageResponse}: a page of events or direct-line messages, and the
 * result of a direct-line post.
 */
public class Data {
    public List<BucketInnerContent> list;
    public Paginate paginate;
    @SerializedName("directline_room_id")
    public String directlineRoomId;
    public MessageRoom message_room;
    public BucketInnerContent chat_message;
    public BucketInnerContent system_message;
    public boolean send_message;

    public static class Paginate {
        @SerializedName("last_page")
        public int lastPage;
        public int total;
    }

    public static class MessageRoom {
        @SerializedName("send_message")
        public boolean sendMessage;
    }
}
