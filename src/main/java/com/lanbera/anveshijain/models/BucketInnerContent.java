/*
 * Models one content item with nearly every scalar kept as a String, plus nested media, stats,
 * poll options, cast and child items. writeToParcel writes the forty strings, then views,
 * is_expired and the object fields, and the Parcel constructor reads them back in exactly that
 * order. Because banners and contents nest BucketInnerContent itself, one parcel can carry a whole
 * tree of items.
 */
package com.lanbera.anveshijain.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbera.anveshijain.models.agoramodel.AgoraData;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a content bucket as the server sends it: post, photo, video, audio, poll, album,
 * live event or direct-line message. Parcelable for the live screens.
 */
public class BucketInnerContent implements Parcelable {
    public String _id;
    public String artist_id;
    public String bucket_id;
    public String type;
    public String name;
    public String caption;
    public String slug;
    public String value;
    public String desc;
    public String status;
    public String source;
    public String created_at;
    public String updated_at;
    public String date_diff_for_human;
    public String is_album;
    public String coins;
    public String commercial_type;
    public String locked;
    public String level;
    public String ordering;
    public String schedule_at;
    public String duration;
    public String webview_label;
    public String promotion_type;
    public String promotion_value;
    public String message;
    public String message_by;
    public String system;
    public String read;
    public String reply;
    public String picture;
    public String date;
    public String partial_play_duration;
    public String age_restriction_label;
    public String web_label;
    public String web_url;
    public String facebook_id;
    public String is_commentbox_enable;
    public String expired_at;
    public String total_votes;
    /**
     * Boxed so a missing count stays null; it is written with writeValue, which keeps null, rather
     * than with a primitive write.
     */
    public Long views;
    public boolean is_expired;
    public Photo photo;
    public Video video;
    public Audio audio;
    public Stats stats;
    public BucketDetails bucket;
    public AgoraData agora_config;
    public List<Cast> casts;
    public List<BucketInnerContent> banners;
    public List<BucketInnerContent> contents;
    public List<PollOption> options;

    /**
     * Video, Audio, Stats, PollOption and Cast are Serializable, so writeValue stores them by Java
     * serialization inside the parcel and readValue returns new copies.
     */
    public static class Video implements Serializable {
        public String cover;
        public String thumb;
        public String url;
        public String player_type;
        public String embed_code;
    }

    public static class Audio implements Serializable {
        public String cover;
        public String url;
    }

    public static class Stats implements Serializable {
        public int childrens;
        public int likes;
        public int comments;
    }

    /** An answer of a poll and the votes it has. */
    public static class PollOption implements Serializable {
        public String _id;
        public String label;
        /**
         * Votes are a long per option, while the poll's total_votes above is a String.
         */
        public long votes;
    }

    public static class Cast implements Serializable {
        public String firstName;
        public String lastName;
    }

    public BucketInnerContent() {
    }

    /**
     * readValue returns Object, so the list casts are unchecked: element types are not verified
     * here, and a wrong element shows up only when a caller reads it.
     */
    @SuppressWarnings("unchecked")
    protected BucketInnerContent(Parcel in) {
        _id = in.readString();
        artist_id = in.readString();
        bucket_id = in.readString();
        type = in.readString();
        name = in.readString();
        caption = in.readString();
        slug = in.readString();
        value = in.readString();
        desc = in.readString();
        status = in.readString();
        source = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        date_diff_for_human = in.readString();
        is_album = in.readString();
        coins = in.readString();
        commercial_type = in.readString();
        locked = in.readString();
        level = in.readString();
        ordering = in.readString();
        schedule_at = in.readString();
        duration = in.readString();
        webview_label = in.readString();
        promotion_type = in.readString();
        promotion_value = in.readString();
        message = in.readString();
        message_by = in.readString();
        system = in.readString();
        read = in.readString();
        reply = in.readString();
        picture = in.readString();
        date = in.readString();
        partial_play_duration = in.readString();
        age_restriction_label = in.readString();
        web_label = in.readString();
        web_url = in.readString();
        facebook_id = in.readString();
        is_commentbox_enable = in.readString();
        expired_at = in.readString();
        total_votes = in.readString();
        // The class loader of this class is passed so readValue can resolve app classes such as
        // BucketDetails and the nested holders.
        views = (Long) in.readValue(getClass().getClassLoader());
        // The flag comes back as a byte, with non-zero meaning true, matching the 1 or 0 written
        // in writeToParcel.
        is_expired = in.readByte() != 0;
        photo = (Photo) in.readValue(getClass().getClassLoader());
        video = (Video) in.readValue(getClass().getClassLoader());
        audio = (Audio) in.readValue(getClass().getClassLoader());
        stats = (Stats) in.readValue(getClass().getClassLoader());
        // BucketDetails is Parcelable, so writeValue stores it through its own writeToParcel and
        // readValue rebuilds it with its CREATOR.
        bucket = (BucketDetails) in.readValue(getClass().getClassLoader());
        agora_config = (AgoraData) in.readValue(getClass().getClassLoader());
        // writeValue stores a List element by element, each again through writeValue, and
        // readValue returns the elements in a new ArrayList.
        casts = (List<Cast>) in.readValue(getClass().getClassLoader());
        // banners and contents hold BucketInnerContent, so reading recurses into this constructor
        // for every child item.
        banners = (List<BucketInnerContent>) in.readValue(getClass().getClassLoader());
        contents = (List<BucketInnerContent>) in.readValue(getClass().getClassLoader());
        options = (List<PollOption>) in.readValue(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first in declaration order; a new field needs its write and its read at the
        // same position in both methods, or every later field is read from the wrong offset.
        dest.writeString(_id);
        dest.writeString(artist_id);
        dest.writeString(bucket_id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(slug);
        dest.writeString(value);
        dest.writeString(desc);
        dest.writeString(status);
        dest.writeString(source);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(date_diff_for_human);
        dest.writeString(is_album);
        dest.writeString(coins);
        dest.writeString(commercial_type);
        dest.writeString(locked);
        dest.writeString(level);
        dest.writeString(ordering);
        dest.writeString(schedule_at);
        dest.writeString(duration);
        dest.writeString(webview_label);
        dest.writeString(promotion_type);
        dest.writeString(promotion_value);
        dest.writeString(message);
        dest.writeString(message_by);
        dest.writeString(system);
        dest.writeString(read);
        dest.writeString(reply);
        dest.writeString(picture);
        dest.writeString(date);
        dest.writeString(partial_play_duration);
        dest.writeString(age_restriction_label);
        dest.writeString(web_label);
        dest.writeString(web_url);
        dest.writeString(facebook_id);
        dest.writeString(is_commentbox_enable);
        dest.writeString(expired_at);
        dest.writeString(total_votes);
        // The null-keeping writeValue is used for views and every object field; writeString
        // already keeps null for the strings.
        dest.writeValue(views);
        dest.writeByte((byte) (is_expired ? 1 : 0));
        dest.writeValue(photo);
        dest.writeValue(video);
        dest.writeValue(audio);
        dest.writeValue(stats);
        dest.writeValue(bucket);
        dest.writeValue(agora_config);
        dest.writeValue(casts);
        dest.writeValue(banners);
        dest.writeValue(contents);
        dest.writeValue(options);
    }

    @Override
    public int describeContents() {
        // Returns 0, reporting no special contents such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild items, including those in the nested
     * banners and contents lists.
     */
    public static final Creator<BucketInnerContent> CREATOR = new Creator<BucketInnerContent>() {
        @Override
        public BucketInnerContent createFromParcel(Parcel in) {
            return new BucketInnerContent(in);
        }

        @Override
        public BucketInnerContent[] newArray(int size) {
            return new BucketInnerContent[size];
        }
    };
}
