/*
 * Refreshes three local id lists from the customer's profile. updateIfRequired checks login and
 * the time of the last good refresh, then fetches the profile, and save replaces each stored list
 * with the one from the reply. The timestamp lives in shared preferences, so the hourly limit
 * holds across app restarts.
 */
package com.lanbera.anveshijain.utils;

import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.MetaIds;
import com.lanbera.anveshijain.models.sqlite.Likes;
import com.lanbera.anveshijain.models.sqlite.Purchases;
import com.lanbera.anveshijain.models.sqlite.Stickers;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;

import retrofit2.Response;

/**
 * Keeps the customer's own id lists in the local store (liked and bought contents, bought
 * stickers) in step with the server: at most once an hour they are reloaded from the profile.
 */
public class CustomerBucketUpdater {

    private static final String PREF_LAST_UPDATE = "customer_buckets_updated_at";
    /**
     * 3,600,000 ms. For example, a refresh 30 minutes ago (1,800,000 ms) is too recent, so the
     * call returns early.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 60 * 60 * 1000;
    private static CustomerBucketUpdater updater;

    public static CustomerBucketUpdater get() {
        if (updater == null) {
            updater = new CustomerBucketUpdater();
        }
        return updater;
    }

    public void updateIfRequired() {
        if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
            return;
        }
        // Defaults to 0 when nothing is stored, so the difference exceeds the interval and the
        // profile is fetched.
        long lastUpdate = PPSharedPreference.getInstance().getSharedPreferences().getLong(PREF_LAST_UPDATE, 0);
        if (System.currentTimeMillis() - lastUpdate < UPDATE_INTERVAL_MILLIS) {
            return;
        }
        // Passes a fixed version string as v.
        PostApiClient.get().getUserProfileV2(SingletonUserInfo.getInstance().getUserToken(), "3.0.9").enqueue(new RestCallBack<Login>() {
            @Override
            public void onResponseSuccess(Response<Login> response) {
                Login body = response.body();
                // The time is written only after a usable reply, so a failed or incomplete
                // response leaves it unchanged and the next call tries again.
                if (body != null && !body.error && body.status_code == 200 && body.data != null && body.data.metaids != null) {
                    save(body.data.metaids);
                    PPSharedPreference.getInstance().getSharedPreferences().edit()
                            .putLong(PREF_LAST_UPDATE, System.currentTimeMillis()).apply();
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                Utils.sendEventGA("CustomerBucketUpdater", "Customer Profile API", "Failed : " + message);
            }
        });
    }

    private void save(MetaIds metaIds) {
        SqliteDBHandler db = SqliteDBHandler.getInstance();
        Likes likes = new Likes();
        likes.setLike_content_ids(MiscUtils.getGsonInstance().toJson(metaIds.like_content_ids));
        // Each list is replaced, not merged: the slot keyed by the same number is emptied before
        // the new row goes in.
        db.deleteAllData(1);
        db.insertData(1, likes);

        Purchases purchases = new Purchases();
        purchases.setPurchase_content_ids(MiscUtils.getGsonInstance().toJson(metaIds.purchase_content_ids));
        db.deleteAllData(2);
        db.insertData(2, purchases);

        db.deleteAllData(14);
        db.insertData(14, new Stickers(metaIds.purchase_stickers));
    }
}
