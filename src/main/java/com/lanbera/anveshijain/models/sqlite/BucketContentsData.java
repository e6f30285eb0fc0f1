/*
 * Carries one content item as flat fields, almost all strings even where they hold counts or
 * flags, and converts itself to and from a Parcel so a whole item can be handed between Android
 * components. writeToParcel and the Parcel constructor walk the fields in one fixed order, and
 * CREATOR rebuilds items from that stream.
 */
package com.lanbera.anveshijain.models.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the bucket contents table (5): one content item, flattened for the lists and the cache.
 * Parcelable for the image preview screen.
 */
public class BucketContentsData implements Parcelable {
    public String _id;
    public String code;
    public String artist_id;
    public String bucket_id;
    public String type;
    public String parent_id;
    public String level;
    public String name;
    public String caption;
    public String ordering;
    public String status;
    public String source;
    public String created_at;
    public String updated_at;
    public String date_diff_for_human;
    public String is_album;
    public String coins;
    public String commercial_type;
    public String locked;
    public String count;
    public String photo_cover;
    public String photo_thumb_m;
    public String video_cover;
    public String player_type;
    public String video_url;
    public String embed_code;
    public String like_count;
    public String comment_count;
    public String is_commentbox_enable;
    public String duration;
    public String partial_play_duration;
    public String web_label;
    public String web_url;
    public String facebook_id;
    public String age_restriction_label;
    public String expired_at;
    public String total_votes;
    /**
     * Boxed so an unknown view count stays null rather than 0; it is parcelled with writeValue for
     * that reason.
     */
    public Long views;
    /**
     * Primitive, so it defaults to false, and it is parcelled as one byte: 1 for true, 0 for
     * false.
     */
    public boolean is_expired;

    /**
     * Leaves every field null, and is_expired false, for callers that fill the fields one by one.
     */
    public BucketContentsData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added, removed or
     * moved on one side but not the other shifts every later read and corrupts the values that
     * follow.
     */
    protected BucketContentsData(Parcel in) {
        _id = in.readString();
        code = in.readString();
        artist_id = in.readString();
        bucket_id = in.readString();
        type = in.readString();
        parent_id = in.readString();
        level = in.readString();
        name = in.readString();
        caption = in.readString();
        ordering = in.readString();
        status = in.readString();
        source = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        date_diff_for_human = in.readString();
        is_album = in.readString();
        coins = in.readString();
        commercial_type = in.readString();
        locked = in.readString();
        count = in.readString();
        photo_cover = in.readString();
        photo_thumb_m = in.readString();
        video_cover = in.readString();
        player_type = in.readString();
        video_url = in.readString();
        embed_code = in.readString();
        like_count = in.readString();
        comment_count = in.readString();
        is_commentbox_enable = in.readString();
        duration = in.readString();
        partial_play_duration = in.readString();
        web_label = in.readString();
        web_url = in.readString();
        facebook_id = in.readString();
        age_restriction_label = in.readString();
        expired_at = in.readString();
        total_votes = in.readString();
        // readValue restores what writeValue stored, so a null count comes back as null and the
        // cast to Long does not fail.
        views = (Long) in.readValue(Long.class.getClassLoader());
        // Any nonzero byte means true, and writeToParcel writes only 1 or 0.
        is_expired = in.readByte() != 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(code);
        dest.writeString(artist_id);
        dest.writeString(bucket_id);
        dest.writeString(type);
        dest.writeString(parent_id);
        dest.writeString(level);
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(ordering);
        dest.writeString(status);
        dest.writeString(source);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(date_diff_for_human);
        dest.writeString(is_album);
        dest.writeString(coins);
        dest.writeString(commercial_type);
        dest.writeString(locked);
        dest.writeString(count);
        dest.writeString(photo_cover);
        dest.writeString(photo_thumb_m);
        dest.writeString(video_cover);
        dest.writeString(player_type);
        dest.writeString(video_url);
        dest.writeString(embed_code);
        dest.writeString(like_count);
        dest.writeString(comment_count);
        dest.writeString(is_commentbox_enable);
        dest.writeString(duration);
        dest.writeString(partial_play_duration);
        dest.writeString(web_label);
        dest.writeString(web_url);
        dest.writeString(facebook_id);
        dest.writeString(age_restriction_label);
        dest.writeString(expired_at);
        dest.writeString(total_votes);
        // Unlike writeLong, writeValue can record a null Long.
        dest.writeValue(views);
        dest.writeByte((byte) (is_expired ? 1 : 0));
    }

    /**
     * Zero, because the item holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this static field by name to rebuild items; newArray makes arrays for
     * parcelled lists of items.
     */
    public static final Creator<BucketContentsData> CREATOR = new Creator<BucketContentsData>() {
        @Override
        public BucketContentsData createFromParcel(Parcel in) {
            return new BucketContentsData(in);
        }

        @Override
        public BucketContentsData[] newArray(int size) {
            return new BucketContentsData[size];
        }
    };
}
