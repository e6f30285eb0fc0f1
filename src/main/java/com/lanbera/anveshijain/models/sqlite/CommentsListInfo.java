/*
 * Keeps one comment as flat fields, with bucketId and contentId tying it to its content item, and
 * copies itself through a Parcel field by field in one fixed order; CREATOR rebuilds it on the
 * receiving side.
 */
package com.lanbera.anveshijain.models.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the comments table (8): one comment of a content item with its author, flattened.
 * Parcelable for the replies screen.
 */
public class CommentsListInfo implements Parcelable {
    public String bucketId;
    public String contentId;
    public String _id;
    public String comment;
    public String type;
    public String date_diff_for_human;
    public String status;
    public String replied_by;
    public String commented_by;
    public String email;
    public String first_name;
    public String last_name;
    public String picture;
    public String gender;
    /**
     * Count of replies; a primitive int, so it is 0 when never set and cannot be null.
     */
    public int replies;

    public CommentsListInfo() {
    }

    /**
     * Must read in the same order writeToParcel writes; strings may be null, and writeString and
     * readString carry null through.
     */
    protected CommentsListInfo(Parcel in) {
        bucketId = in.readString();
        contentId = in.readString();
        _id = in.readString();
        comment = in.readString();
        type = in.readString();
        date_diff_for_human = in.readString();
        status = in.readString();
        replied_by = in.readString();
        commented_by = in.readString();
        email = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        picture = in.readString();
        gender = in.readString();
        // Last value in the stream, read with readInt to match writeInt.
        replies = in.readInt();
    }

    /**
     * Each string goes out with writeString, null included; replies follows as a plain int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(contentId);
        dest.writeString(_id);
        dest.writeString(comment);
        dest.writeString(type);
        dest.writeString(date_diff_for_human);
        dest.writeString(status);
        dest.writeString(replied_by);
        dest.writeString(commented_by);
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(picture);
        dest.writeString(gender);
        dest.writeInt(replies);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this static field by name when unparcelling; newArray serves arrays of
     * comments.
     */
    public static final Creator<CommentsListInfo> CREATOR = new Creator<CommentsListInfo>() {
        @Override
        public CommentsListInfo createFromParcel(Parcel in) {
            return new CommentsListInfo(in);
        }

        @Override
        public CommentsListInfo[] newArray(int size) {
            return new CommentsListInfo[size];
        }
    };
}
