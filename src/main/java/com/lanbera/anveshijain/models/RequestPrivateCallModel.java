/*
 * Maps the private call request response and passes it to another screen through a Parcel. The
 * boolean is written as one byte, the error list as a string list, the message as a string and the
 * data block as a Serializable. The constructor reads them back in that same order.
 */
package com.lanbera.anveshijain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the private call request. Parcelable for the booked screen.
 */
public class RequestPrivateCallModel implements Parcelable {
    public boolean error;
    public List<String> error_messages;
    public String message;
    public Data data;

    /**
     * Serializable so the whole block can go into the parcel in one writeSerializable call.
     */
    public static class Data implements Serializable {
        public long coin_after_transaction;
        public String passbook_id;
    }

    public RequestPrivateCallModel() {
    }

    protected RequestPrivateCallModel(Parcel in) {
        // A nonzero byte reads as true, which matches the 1 or 0 written below.
        error = in.readByte() != 0;
        error_messages = in.createStringArrayList();
        message = in.readString();
        data = (Data) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (error ? 1 : 0));
        dest.writeStringList(error_messages);
        dest.writeString(message);
        dest.writeSerializable(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RequestPrivateCallModel> CREATOR = new Creator<RequestPrivateCallModel>() {
        @Override
        public RequestPrivateCallModel createFromParcel(Parcel in) {
            return new RequestPrivateCallModel(in);
        }

        @Override
        public RequestPrivateCallModel[] newArray(int size) {
            return new RequestPrivateCallModel[size];
        }
    };
}
