/*
 * Carries one passbook transaction with its nested details and artist spread into meta_info_ and
 * artist_info_ fields, so it can be written to a Parcel and read back field by field. The Parcel
 * constructor and writeToParcel must list the fields in the same order. Boxed numbers and the
 * Boolean go through readValue and writeValue, so their nulls survive the trip. The public fields
 * and the getters and setters reach the same state, and only some fields have accessors, so
 * callers use either form.
 */
package com.lanbera.anveshijain.models.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the passbook table (15): one coin transaction, flattened. Parcelable for the details
 * screen.
 */
public class LedgerInnerObjectData implements Parcelable {
    public String _id;
    /**
     * Named entity_type here, where LedgerInnerObject names its field entity.
     */
    public String entity_type;
    public String entity_id;
    public String platform;
    public String platform_version;
    /**
     * Boxed Integer and Long, unlike the strings, so a missing number stays null; unbox only after
     * a null check.
     */
    public Integer xp;
    public Long coins;
    public Long total_coins;
    public Integer quantity;
    /**
     * A string, not a number, as amount is in LedgerInnerObject.
     */
    public String amount;
    public Long coins_before_txn;
    public Long coins_after_txn;
    /**
     * Transaction type and status are kept as raw strings, and no values are checked here.
     */
    public String txn_type;
    public String status;
    public String created_at;
    public String updated_at;
    /**
     * Three states: true, false, or null when unknown; unboxing a null throws
     * NullPointerException.
     */
    public Boolean passbook_applied;
    /**
     * Flattened from LedgerInnerObject.MetaInfo, one field per member, each with a meta_info_
     * prefix.
     */
    public String meta_info_type;
    public String meta_info_name;
    public String meta_info_caption;
    public String meta_info_thumb;
    public String meta_info_video;
    public String meta_info_audio;
    public String meta_info_description;
    public String meta_info_remark;
    public String meta_info_vendor;
    public String meta_info_vendor_txn_id;
    public String meta_info_currency_code;
    public String meta_info_transaction_price;
    /**
     * Artist details flattened with an artist_info_ prefix; only id, first and last name and email
     * are kept.
     */
    public String artist_info_id;
    public String artist_info_first_name;
    public String artist_info_last_name;
    public String artist_info_email;

    /**
     * Leaves all fields null; callers fill them through the setters or directly.
     */
    public LedgerInnerObjectData() {
    }

    /**
     * Reads in exactly writeToParcel's order; changing one side alone misaligns every later field.
     */
    protected LedgerInnerObjectData(Parcel in) {
        _id = in.readString();
        entity_type = in.readString();
        entity_id = in.readString();
        platform = in.readString();
        platform_version = in.readString();
        // Each boxed value is read with readValue and cast back; the type tag writeValue stored
        // decides the type, so a null stays null and the cast still succeeds.
        xp = (Integer) in.readValue(Integer.class.getClassLoader());
        coins = (Long) in.readValue(Long.class.getClassLoader());
        total_coins = (Long) in.readValue(Long.class.getClassLoader());
        quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        amount = in.readString();
        coins_before_txn = (Long) in.readValue(Long.class.getClassLoader());
        coins_after_txn = (Long) in.readValue(Long.class.getClassLoader());
        txn_type = in.readString();
        status = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        // The Boolean takes the same path, which keeps its null state.
        passbook_applied = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // From here every remaining field is a string, in declaration order.
        meta_info_type = in.readString();
        meta_info_name = in.readString();
        meta_info_caption = in.readString();
        meta_info_thumb = in.readString();
        meta_info_video = in.readString();
        meta_info_audio = in.readString();
        meta_info_description = in.readString();
        meta_info_remark = in.readString();
        meta_info_vendor = in.readString();
        meta_info_vendor_txn_id = in.readString();
        meta_info_currency_code = in.readString();
        meta_info_transaction_price = in.readString();
        artist_info_id = in.readString();
        artist_info_first_name = in.readString();
        artist_info_last_name = in.readString();
        artist_info_email = in.readString();
    }

    /**
     * Writes every field in declaration order, the order the Parcel constructor reads; flags is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(entity_type);
        dest.writeString(entity_id);
        dest.writeString(platform);
        dest.writeString(platform_version);
        // writeValue stores a type tag with the value, so it accepts null where writeInt or
        // writeLong would need a primitive.
        dest.writeValue(xp);
        dest.writeValue(coins);
        dest.writeValue(total_coins);
        dest.writeValue(quantity);
        dest.writeString(amount);
        dest.writeValue(coins_before_txn);
        dest.writeValue(coins_after_txn);
        dest.writeString(txn_type);
        dest.writeString(status);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeValue(passbook_applied);
        dest.writeString(meta_info_type);
        dest.writeString(meta_info_name);
        dest.writeString(meta_info_caption);
        dest.writeString(meta_info_thumb);
        dest.writeString(meta_info_video);
        dest.writeString(meta_info_audio);
        dest.writeString(meta_info_description);
        dest.writeString(meta_info_remark);
        dest.writeString(meta_info_vendor);
        dest.writeString(meta_info_vendor_txn_id);
        dest.writeString(meta_info_currency_code);
        dest.writeString(meta_info_transaction_price);
        dest.writeString(artist_info_id);
        dest.writeString(artist_info_first_name);
        dest.writeString(artist_info_last_name);
        dest.writeString(artist_info_email);
    }

    /**
     * Zero, as no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform reads this static field by name to rebuild instances; newArray supplies typed
     * arrays.
     */
    public static final Creator<LedgerInnerObjectData> CREATOR = new Creator<LedgerInnerObjectData>() {
        @Override
        public LedgerInnerObjectData createFromParcel(Parcel in) {
            return new LedgerInnerObjectData(in);
        }

        @Override
        public LedgerInnerObjectData[] newArray(int size) {
            return new LedgerInnerObjectData[size];
        }
    };

    /**
     * The accessors below return or replace the public field directly, with no copying or checks,
     * and not every field has both.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getEntity_type() {
        return entity_type;
    }

    /**
     * No checks: any string is stored, null included.
     */
    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }

    public void setXp(Integer xp) {
        this.xp = xp;
    }

    /**
     * Returns the boxed Long as it is, so it may be null.
     */
    public Long getCoins() {
        return coins;
    }

    public void setCoins(Long coins) {
        this.coins = coins;
    }

    public Long getTotal_coins() {
        return total_coins;
    }

    public void setTotal_coins(Long total_coins) {
        this.total_coins = total_coins;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Balance fields are boxed too; compare them with equals or unbox after a null check, because
     * == on two Long objects compares references.
     */
    public Long getCoins_before_txn() {
        return coins_before_txn;
    }

    public void setCoins_before_txn(Long coins_before_txn) {
        this.coins_before_txn = coins_before_txn;
    }

    public Long getCoins_after_txn() {
        return coins_after_txn;
    }

    public void setCoins_after_txn(Long coins_after_txn) {
        this.coins_after_txn = coins_after_txn;
    }

    public String getTxn_type() {
        return txn_type;
    }

    public void setTxn_type(String txn_type) {
        this.txn_type = txn_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * created_at has a setter but no getter, so read the public field instead.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Setting null marks the flag unknown; it is parcelled as null and restored as null.
     */
    public void setPassbook_applied(Boolean passbook_applied) {
        this.passbook_applied = passbook_applied;
    }

    public String getMeta_info_type() {
        return meta_info_type;
    }

    public void setMeta_info_type(String meta_info_type) {
        this.meta_info_type = meta_info_type;
    }

    public void setMeta_info_name(String meta_info_name) {
        this.meta_info_name = meta_info_name;
    }

    public void setMeta_info_caption(String meta_info_caption) {
        this.meta_info_caption = meta_info_caption;
    }

    public void setMeta_info_thumb(String meta_info_thumb) {
        this.meta_info_thumb = meta_info_thumb;
    }

    public void setMeta_info_video(String meta_info_video) {
        this.meta_info_video = meta_info_video;
    }

    public void setMeta_info_audio(String meta_info_audio) {
        this.meta_info_audio = meta_info_audio;
    }

    public String getMeta_info_description() {
        return meta_info_description;
    }

    public void setMeta_info_description(String meta_info_description) {
        this.meta_info_description = meta_info_description;
    }

    public void setMeta_info_remark(String meta_info_remark) {
        this.meta_info_remark = meta_info_remark;
    }

    public String getMeta_info_vendor() {
        return meta_info_vendor;
    }

    public void setMeta_info_vendor(String meta_info_vendor) {
        this.meta_info_vendor = meta_info_vendor;
    }

    public void setMeta_info_vendor_txn_id(String meta_info_vendor_txn_id) {
        this.meta_info_vendor_txn_id = meta_info_vendor_txn_id;
    }

    public void setMeta_info_currency_code(String meta_info_currency_code) {
        this.meta_info_currency_code = meta_info_currency_code;
    }

    public void setMeta_info_transaction_price(String meta_info_transaction_price) {
        this.meta_info_transaction_price = meta_info_transaction_price;
    }

    /**
     * artist_info_id and artist_info_email have setters but no getters; read them from the public
     * fields.
     */
    public void setArtist_info_id(String artist_info_id) {
        this.artist_info_id = artist_info_id;
    }

    public String getArtist_info_first_name() {
        return artist_info_first_name;
    }

    public void setArtist_info_first_name(String artist_info_first_name) {
        this.artist_info_first_name = artist_info_first_name;
    }

    public String getArtist_info_last_name() {
        return artist_info_last_name;
    }

    public void setArtist_info_last_name(String artist_info_last_name) {
        this.artist_info_last_name = artist_info_last_name;
    }

    public void setArtist_info_email(String artist_info_email) {
        this.artist_info_email = artist_info_email;
    }
}
