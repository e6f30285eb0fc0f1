package com.lanbera.anveshijain.models.sqlite;

/**
 * Row of the stickers table (14): the sticker packs the customer has bought.
 */
public class Stickers {
    public String purchase_stickers;

    public Stickers(String purchase_stickers) {
        this.purchase_stickers = purchase_stickers;
    }
}
