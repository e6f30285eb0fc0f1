/*
 * Holds one coin pack sold outside Google Play as five plain fields and flattens it into an
 * Android Parcel and back, so it can pass between components; the Parcel constructor reads the
 * fields in the order writeToParcel writes them, and CREATOR is what the platform calls to rebuild
 * an instance.
 */
package com.lanbera.anveshijain.models.coinpackages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coin pack offered for payment outside Google Play (Paytm).
 */
public class InAppProductItem implements Parcelable {
    public String packageId;
    public String price;
    public Integer coins;
    public String price_currency_code;
    public String type;

    public InAppProductItem() {
    }

    /**
     * Must read in exactly writeToParcel's order, because reordering either side alone shifts
     * every later field.
     */
    protected InAppProductItem(Parcel in) {
        packageId = in.readString();
        price = in.readString();
        // coins is boxed, so readValue and writeValue are used, which keep a null count null.
        coins = (Integer) in.readValue(Integer.class.getClassLoader());
        price_currency_code = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageId);
        dest.writeString(price);
        dest.writeValue(coins);
        dest.writeString(price_currency_code);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InAppProductItem> CREATOR = new Creator<InAppProductItem>() {
        @Override
        public InAppProductItem createFromParcel(Parcel in) {
            return new InAppProductItem(in);
        }

        @Override
        public InAppProductItem[] newArray(int size) {
            return new InAppProductItem[size];
        }
    };
}
