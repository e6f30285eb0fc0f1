/*
 * Holds one wardrobe item or order and moves it through a Parcel; the constructor reads the fields
 * in exactly the order writeToParcel writes them. The media list goes with writeValue, and Product
 * and DeliveryInfo go as Serializable. For that reason Media and both nested types implement
 * Serializable.
 */
package com.lanbera.anveshijain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A wardrobe (merchandise) item, or an order of one. Parcelable for the details screen.
 */
public class WardrobeList implements Parcelable {
    public String _id;
    public String name;
    public String coins;
    public String description;
    public String outofstock;
    public List<Media> media;
    public String created_at;
    public Product product;
    public DeliveryInfo delivery_info;

    public static class Product implements Serializable {
        public String name;
        public List<Media> media;
    }

    public static class DeliveryInfo implements Serializable {
        public String delivery_status;
    }

    public WardrobeList() {
    }

    /**
     * The cast of the read value to List<Media> cannot be checked at runtime, hence the
     * suppression; a null list reads back as null.
     */
    @SuppressWarnings("unchecked")
    protected WardrobeList(Parcel in) {
        _id = in.readString();
        name = in.readString();
        coins = in.readString();
        description = in.readString();
        outofstock = in.readString();
        // readValue needs this class's loader to resolve the Serializable Media elements inside
        // the list.
        media = (List<Media>) in.readValue(getClass().getClassLoader());
        created_at = in.readString();
        product = (Product) in.readSerializable();
        delivery_info = (DeliveryInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(coins);
        dest.writeString(description);
        dest.writeString(outofstock);
        dest.writeValue(media);
        dest.writeString(created_at);
        dest.writeSerializable(product);
        dest.writeSerializable(delivery_info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WardrobeList> CREATOR = new Creator<WardrobeList>() {
        @Override
        public WardrobeList createFromParcel(Parcel in) {
            return new WardrobeList(in);
        }

        @Override
        public WardrobeList[] newArray(int size) {
            return new WardrobeList[size];
        }
    };
}
