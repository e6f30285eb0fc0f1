/*
 * Keeps one lazily created BucketHelper that selects, from the bucket list held by
 * SingletonUserInfo, the buckets whose code is in a fixed allow-list. getDisplayedBucketList
 * builds and caches the filtered list, calling isDisplayableBucket once per bucket.
 */
package com.lanbera.anveshijain.utils;

import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.BucketDetails;

import java.util.ArrayList;
import java.util.List;

public class BucketHelper {
    public static final String TAG = BucketHelper.class.getSimpleName();
    public static BucketHelper helper;
    public List<BucketDetails> displayedBucketList;

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static BucketHelper get() {
        if (helper == null) {
            helper = new BucketHelper();
        }
        return helper;
    }

    /**
     * The list is filtered once the menu has loaded and then cached. Later changes to the bucket
     * data list are not picked up while displayedBucketList holds buckets. The order follows
     * getBucketDataList.
     */
    public List<BucketDetails> getDisplayedBucketList() {
        // An empty cached list counts as missing, so the filter runs again on each call until at
        // least one bucket passes.
        if (displayedBucketList == null || displayedBucketList.isEmpty()) {
            displayedBucketList = new ArrayList<>();
            for (BucketDetails bucketDetails : SingletonUserInfo.getInstance().getBucketDataList()) {
                if (isDisplayableBucket(bucketDetails.code)) {
                    displayedBucketList.add(bucketDetails);
                }
            }
        }
        return displayedBucketList;
    }

    /**
     * A null code makes the String switch throw NullPointerException. Any code outside the listed
     * cases, such as "news" or "live", returns false.
     */
    public boolean isDisplayableBucket(String code) {
        String message = "code: - " + code;
        switch (code) {
            case "videos":
            case "shutter-up":
            case "travel":
            case "photos":
            case "foodgasm":
            case "fitness-studio":
            case "social-life":
            case "bodyholic":
            case "events":
            case "behind-the-scenes":
            case "exclusive":
            case "shows":
            case "shoutout":
            case "home":
            case "wardrobe":
            case "private-video-call":
            case "directline":
                return true;
        }
        return false;
    }
}
