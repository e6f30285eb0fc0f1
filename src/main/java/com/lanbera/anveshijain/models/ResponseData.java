/*
 * Holds the login result and moves it through a Parcel. Strings go with writeString, booleans as
 * single bytes, the nested model types with writeSerializable, and rewardprogram with writeValue.
 * The Parcel constructor reads the same ten fields in the same order, so both methods must change
 * together. Each nested type written as a Serializable must itself implement Serializable, or
 * writing fails at runtime.
 */
package com.lanbera.anveshijain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The data of a {@link Login} response: session token, customer and artist config.
 * Parcelable because the OTP screen returns it to its caller.
 */
public class ResponseData implements Parcelable {
    public String token;
    public UserData customer;
    public MetaIds metaids;
    public Reward reward;
    public CoinsXp coinsxp;
    public boolean new_user;
    public boolean re_loggedin;
    public ArtistConfig artistconfig;
    /**
     * Declared as Object, so Gson fills it with whatever generic structure the JSON holds; that
     * runtime value must be a type Parcel.writeValue accepts.
     */
    public Object rewardprogram;
    public AppConfig app_config;

    public static class CoinsXp implements Serializable {
        public long coins;
    }

    public ResponseData() {
    }

    protected ResponseData(Parcel in) {
        token = in.readString();
        customer = (UserData) in.readSerializable();
        metaids = (MetaIds) in.readSerializable();
        reward = (Reward) in.readSerializable();
        coinsxp = (CoinsXp) in.readSerializable();
        new_user = in.readByte() != 0;
        re_loggedin = in.readByte() != 0;
        artistconfig = (ArtistConfig) in.readSerializable();
        // Passes this class's loader so that app classes inside the value can be resolved when it
        // is read.
        rewardprogram = in.readValue(getClass().getClassLoader());
        app_config = (AppConfig) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeSerializable(customer);
        dest.writeSerializable(metaids);
        dest.writeSerializable(reward);
        dest.writeSerializable(coinsxp);
        dest.writeByte((byte) (new_user ? 1 : 0));
        dest.writeByte((byte) (re_loggedin ? 1 : 0));
        dest.writeSerializable(artistconfig);
        dest.writeValue(rewardprogram);
        dest.writeSerializable(app_config);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel in) {
            return new ResponseData(in);
        }

        @Override
        public ResponseData[] newArray(int size) {
            return new ResponseData[size];
        }
    };
}
