/*
 * Posts a request for upcoming events through the shared Retrofit client and reports each outcome
 * through one call to the listener's actionObjectCompleted. Each call carries a MsgType and a
 * message, and data is passed only on success. The request runs through enqueue, so the result
 * arrives in a callback after callUpcomingEventList has returned. Every error path is also sent to
 * analytics through Utils.sendEventGA.
 */
package com.lanbera.anveshijain.utils;

import android.content.Context;

import com.lanbera.anveshijain.interfaces.OnCallActionObject;
import com.lanbera.anveshijain.models.HomePageResponse;
import com.lanbera.anveshijain.models.MsgType;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ApiUtil
{

    public static final String TAG = ApiUtil.class.getSimpleName();
    public Context mContext;

    /**
     * The first argument to upcomingEventsV2 is a fixed id string, and hashMap supplies the
     * request fields; the mContext parameter is not read here.
     */
    public static void callUpcomingEventList(final Context mContext, HashMap<String, String> hashMap, final OnCallActionObject listener) {

        Call<HomePageResponse> call = PostApiClient.get().upcomingEventsV2("5cda8e156338905d962b9472",hashMap);
        call.enqueue(new RestCallBack<HomePageResponse>() {
            @Override
            public void onResponseSuccess(Response<HomePageResponse> response) {
                if (response.body() != null) {
                    // The error flag is checked before statusCode, and only the first entry of
                    // errorMessages is reported, so such a body must carry at least one message.
                    if (response.body().error) {
                        Utils.sendEventGA("HomeScreen", "Upcoming Event API : ", "Api Response Error : " + response.body().errorMessages.get(0));
                        listener.actionObjectCompleted(MsgType.ERROR, response.body().errorMessages.get(0), null);
                    } else {
                        // Only statusCode 200 passes data on; any other code, such as 404, reports
                        // the body's message with null data.
                        if (response.body().statusCode == 200) {
                            listener.actionObjectCompleted(MsgType.SUCCESS, response.body().message, response.body().data);
                        } else {
                            listener.actionObjectCompleted(MsgType.ERROR, response.body().message, null);
                        }
                    }
                } else {
                    Utils.sendEventGA("HomeScreen", "Upcoming Event API : ", "Api Response Failed : body null");
                    listener.actionObjectCompleted(MsgType.ERROR, "error", null);
                }
            }

            @Override
            public void onResponseFailure(int errorcode, String message) {
                Utils.sendEventGA("HomeScreen", "Upcoming Event API : ", "Api Response Failed : " + message);
                // The text and the code are joined, so a failure with message "Not found" and code
                // 404 reaches the listener as "Not found - 404".
                listener.actionObjectCompleted(MsgType.ERROR, message+" - "+errorcode, null);
            }
        });
    }

}
