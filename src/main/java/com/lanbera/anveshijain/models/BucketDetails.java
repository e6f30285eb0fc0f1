/*
 * Carries a bucket's id, code, name, caption, status and photo across Parcel boundaries;
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.lanbera.anveshijain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A content bucket of the artist's menu (a tab or drawer entry). Parcelable for fragment arguments.
 */
public class BucketDetails implements Parcelable {
    public String _id;
    public String code;
    public String name;
    public String caption;
    public String status;
    public Photo photo;

    public BucketDetails() {
    }

    protected BucketDetails(Parcel in) {
        _id = in.readString();
        code = in.readString();
        name = in.readString();
        caption = in.readString();
        status = in.readString();
        // The photo travels by Java serialization inside the parcel, so it is read back as a new
        // object and cast.
        photo = (Photo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(status);
        dest.writeSerializable(photo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<BucketDetails> CREATOR = new Creator<BucketDetails>() {
        @Override
        public BucketDetails createFromParcel(Parcel in) {
            return new BucketDetails(in);
        }

        @Override
        public BucketDetails[] newArray(int size) {
            return new BucketDetails[size];
        }
    };
}
