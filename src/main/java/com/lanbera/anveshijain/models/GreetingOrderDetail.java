/*
 * Holds the fields of one greeting or private-call order as strings and moves them between screens
 * through an Android Parcel. writeToParcel writes all seventeen fields in declaration order, and
 * the Parcel constructor reads them back in that same order. The two lists must stay in step:
 * adding, removing or reordering a field in one without the other shifts every later value into
 * the wrong field. The no-argument constructor lets callers fill the public fields directly before
 * parceling.
 */
package com.lanbera.anveshijain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A greeting (or private call) order as shown by the order detail screen. Parcelable for that
 * screen's intent.
 */
public class GreetingOrderDetail implements Parcelable {
    public String orderId;
    public String shoutoutId;
    public String occasionIconUrl;
    public String occasionName;
    public String occasionDate;
    public String greetingReceiver;
    public String relationship;
    public String message;
    public String greetingSender;
    public String paymentDate;
    public String pendingDate;
    public String receivedDate;
    public String declinedDate;
    public String declinedReason;
    public String thumbnailUrl;
    public String videoUrl;
    public String downloadUrl;

    public GreetingOrderDetail() {
    }

    /**
     * Reads each field with readString in exactly the order writeToParcel wrote it; a null field
     * round-trips as null, because Parcel string writes keep null.
     */
    protected GreetingOrderDetail(Parcel in) {
        orderId = in.readString();
        shoutoutId = in.readString();
        occasionIconUrl = in.readString();
        occasionName = in.readString();
        occasionDate = in.readString();
        greetingReceiver = in.readString();
        relationship = in.readString();
        message = in.readString();
        greetingSender = in.readString();
        paymentDate = in.readString();
        pendingDate = in.readString();
        receivedDate = in.readString();
        declinedDate = in.readString();
        declinedReason = in.readString();
        thumbnailUrl = in.readString();
        videoUrl = in.readString();
        downloadUrl = in.readString();
    }

    /**
     * Writes only strings and ignores flags, since no field needs special handling when the object
     * is written as a return value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(shoutoutId);
        dest.writeString(occasionIconUrl);
        dest.writeString(occasionName);
        dest.writeString(occasionDate);
        dest.writeString(greetingReceiver);
        dest.writeString(relationship);
        dest.writeString(message);
        dest.writeString(greetingSender);
        dest.writeString(paymentDate);
        dest.writeString(pendingDate);
        dest.writeString(receivedDate);
        dest.writeString(declinedDate);
        dest.writeString(declinedReason);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
        dest.writeString(downloadUrl);
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a parcel; newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Creator<GreetingOrderDetail> CREATOR = new Creator<GreetingOrderDetail>() {
        @Override
        public GreetingOrderDetail createFromParcel(Parcel in) {
            return new GreetingOrderDetail(in);
        }

        @Override
        public GreetingOrderDetail[] newArray(int size) {
            return new GreetingOrderDetail[size];
        }
    };
}
