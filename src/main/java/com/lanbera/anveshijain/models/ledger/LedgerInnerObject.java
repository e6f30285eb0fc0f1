/*
 * Mirrors a passbook entry with nested meta_info and artist objects; the numeric fields and
 * passbook_applied are boxed, so each can be null and must be checked before unboxing.
 */
package com.lanbera.anveshijain.models.ledger;

import com.lanbera.anveshijain.models.Artist;

/**
 * One coin transaction of the passbook.
 */
public class LedgerInnerObject {
    public String _id;
    public String entity;
    public String entity_id;
    public String platform;
    public String platform_version;
    public Integer xp;
    /**
     * Coin amounts and balances use Long rather than Integer.
     */
    public Long coins;
    public Long total_coins;
    public Integer quantity;
    public String amount;
    public Long coins_before_txn;
    public Long coins_after_txn;
    public String txn_type;
    public String status;
    public String created_at;
    public String updated_at;
    public Boolean passbook_applied;
    public MetaInfo meta_info;
    public Artist artist;

    /**
     * Extra details of the entry, all kept as strings, the price included.
     */
    public static class MetaInfo {
        public String type;
        public String name;
        public String caption;
        public String thumb;
        public String video;
        public String audio;
        public String description;
        public String remark;
        public String vendor;
        public String vendor_txn_id;
        public String currency_code;
        public String transaction_price;
    }
}
