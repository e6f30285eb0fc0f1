/*
 * Holds the artist's app configuration as plain public fields, with one nested class per feature:
 * static page links, direct line, one-on-one, shoutout, private video call and wardrobe. Every
 * class here is Serializable, so the whole object, including the embedded Artist, can go through
 * Java serialization.
 */
package com.lanbera.anveshijain.models;

import java.io.Serializable;
import java.util.List;

/**
 * The artist's app configuration returned by the config call.
 */
public class ArtistConfig implements Serializable {
    public String _id;
    public String created_at;
    public String updated_at;
    public String android_version_name;
    /**
     * The version number is an int, while the coin amounts of direct line, one-on-one and shoutout
     * are Strings that callers must parse.
     */
    public int android_version_no;
    public String android_force_update;
    public String last_updated_buckets;
    public String last_updated_gifts;
    public String last_updated_packages;
    public String minimum_acceptance_policy_version;
    public String agora_id;
    public String channel_namespace;
    public String pubnub_publish_key;
    public String pubnub_subcribe_key;
    /**
     * These fields are declared as List, so serializing this object works only if the concrete
     * list types are Serializable.
     */
    public List<String> comment_channel_name;
    public List<String> gift_channel_name;
    public Artist artist;
    public StaticUrl static_url;
    public DirectLine direct_line;
    public OneOnOne oneonone;
    public Shoutout shoutout;
    public PrivateVideoCall private_video_call;
    public Wardrobe wardrobe;

    public static class StaticUrl implements Serializable {
        public String terms_conditions;
        public String privacy_policy;
        public String ott_community_guidelines_url;
        public String refund_policy;
        public String process_flow;
        public String faq;
        public String shoutout_terms_conditions;
    }

    public static class DirectLine implements Serializable {
        public String coins;
        public String message_length;
    }

    public static class OneOnOne implements Serializable {
        public String coins;
    }

    public static class Shoutout implements Serializable {
        public String greeting_coins;
        public Video how_to_video;
    }

    public static class Video implements Serializable {
        public String url;
        public String cover;
    }

    public static class PrivateVideoCall implements Serializable {
        /**
         * Unlike the other features, the price and interval here are ints that need no parsing.
         */
        public int coins;
        public int time_interval;
        public List<Ratecard> ratecard;
        public Video intro_video;

        /**
         * One rate option: a duration paired with its coin price, with default_ratecard as a
         * per-entry flag.
         */
        public static class Ratecard implements Serializable {
            public int duration;
            public int coins;
            public boolean default_ratecard;
        }
    }

    public static class Wardrobe implements Serializable {
        public String delivery_note;
        public String intro_video_url;
    }
}
