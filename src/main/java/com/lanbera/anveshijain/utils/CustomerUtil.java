package com.lanbera.anveshijain.utils;

import android.content.Context;

import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.OnActionCompleted;
import com.lanbera.anveshijain.models.MsgType;
import com.lanbera.anveshijain.models.ResponseBean;
import com.lanbera.anveshijain.models.coinpackages.Coins;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Customer account calls shared by several screens: wallet stats, block status for a live event
 * and acceptance of the terms.
 */
public class CustomerUtil {

    public static final String TAG = "CustomerUtil";
    /** The server answers this status when the customer is blocked from the event. */
    private static final int STATUS_BLOCKED = 403;

    public static void getUserStats(Context context, String token) {
        getUserStats(context, token, null);
    }

    /**
     * Refreshes the wallet balance from the server; listener (may be null) gets SUCCESS or ERROR
     * with the server's message.
     */
    public static void getUserStats(Context context, String token, final OnActionCompleted listener) {
        PostApiClient.get().getCoinsXp(token, "3.0.9").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onResponseSuccess(Response<Coins> response) {
                Coins body = response.body();
                if (body != null && body.status_code == 200 && body.data != null && body.data.coins != null) {
                    SingletonUserInfo.getInstance().setUpWalletBalance(body.data.coins);
                    Utils.sendEventGA(TAG, "User Stats API", "Success");
                    report(listener, MsgType.SUCCESS, body.message);
                } else {
                    Utils.sendEventGA(TAG, "User Stats API", "Failed : body null or not 200");
                    report(listener, MsgType.ERROR, body != null ? body.message : "");
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                Utils.sendEventGA(TAG, "User Stats API", "Failed : " + message);
                report(listener, MsgType.ERROR, message);
            }
        });
    }

    /**
     * Asks whether the customer may join the event. listener gets SUCCESS with the server's
     * reason when the customer is blocked, ERROR otherwise (the caller then goes on).
     */
    public static void getUserBlockStatus(Context context, String token, String customerId, String eventId, final OnActionCompleted listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", customerId);
        params.put("event_id", eventId);
        params.put("artist_id", "5cda8e156338905d962b9472");
        params.put("platform", "android");
        params.put("v", "3.0.9");
        PostApiClient.get().getUserBlockStatus(token, params).enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {
                ResponseBean body = response.body();
                if (body != null && body.status_code == STATUS_BLOCKED) {
                    listener.actionCompleted(MsgType.SUCCESS, body.message);
                } else {
                    listener.actionCompleted(MsgType.ERROR, body != null ? body.message : "");
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                listener.actionCompleted(errorCode == STATUS_BLOCKED ? MsgType.SUCCESS : MsgType.ERROR, message);
            }
        });
    }

    /**
     * Records that the customer accepted the terms (version, product and the device's IP in
     * params); on success the accepted version is kept.
     */
    public static void callTermsAcceptance(Context context, String ipAddress, String token, final HashMap<String, String> params, final OnActionCompleted listener) {
        params.put("ip", ipAddress);
        PostApiClient.get().acceptTerms(token, params).enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onResponseSuccess(Response<ResponseBean> response) {
                ResponseBean body = response.body();
                if (body != null && body.status_code == 200) {
                    SingletonUserInfo.getInstance().setTncAcceptanceVersion(params.get("activity_version"));
                    MoEngageUtil.actionApiCallInternal("acceptTerms", "Success", "");
                    listener.actionCompleted(MsgType.SUCCESS, body.message);
                } else {
                    MoEngageUtil.actionApiCallInternal("acceptTerms", "Failed", "body null or not 200");
                    listener.actionCompleted(MsgType.ERROR, body != null ? body.message : "");
                }
            }

            @Override
            public void onResponseFailure(int errorCode, String message) {
                MoEngageUtil.actionApiCallInternal("acceptTerms", "Failed", message);
                listener.actionCompleted(MsgType.ERROR, message);
            }
        });
    }

    private static void report(OnActionCompleted listener, MsgType type, String message) {
        if (listener != null) {
            listener.actionCompleted(type, message != null ? message : "");
        }
    }
}
