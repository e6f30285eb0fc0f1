package com.lanbera.anveshijain.interfaces;

import com.lanbera.anveshijain.homepage.SecondLevelAdapter;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;

/**
 * Click on a content of a home screen row; the adapter callback refreshes that item afterwards.
 */
public interface ClickItemPositionHome {
    void clickOnItem(int position, int refreshPosition, BucketContentsData data, SecondLevelAdapter.Callback callback);
}
