package com.lanbera.anveshijain.models;

import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem;

/**
 * One cell of a gift or sticker grid page: its index on the page and the gift.
 */
public class GridItemsCopy {
    public int id;
    public GoLiveGiftsItem item;

    public GridItemsCopy(int id, GoLiveGiftsItem item) {
        this.id = id;
        this.item = item;
    }
}
