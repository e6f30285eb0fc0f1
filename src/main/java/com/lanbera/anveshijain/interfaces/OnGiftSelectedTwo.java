package com.lanbera.anveshijain.interfaces;

import com.lanbera.anveshijain.models.sqlite.GoLiveGiftsItem;

/**
 * A gift or sticker picked from a gift grid.
 */
public interface OnGiftSelectedTwo {
    void onGiftSelected(GoLiveGiftsItem giftsItem);
}
