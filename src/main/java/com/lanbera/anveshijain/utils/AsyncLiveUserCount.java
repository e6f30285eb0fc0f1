/*
 * Fetches the live audience count of a channel off the main thread and hands it to a Handler. The
 * constructor builds the URL suffix from the AgoraData through Utils.setUpAgoraUrlNew.
 * doInBackground sends a GET through JSONParserAgoraViewer and reads audience_total, and
 * onPostExecute wraps the count in a Message. Both doInBackground outcomes are logged to the two
 * analytics helpers.
 */
package com.lanbera.anveshijain.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanbera.anveshijain.models.agoramodel.AgoraData;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncLiveUserCount extends AsyncTask<String, Void, Integer> {

    public final String TAG = AsyncLiveUserCount.class.getSimpleName();

    /**
     * Stays 0 unless a count is read, so a result of 0 also stands for "no count" in
     * onPostExecute.
     */
    public int viewers = 0;
    public String BaseKeys = "";
    public Handler mHandler;
    public Context context;
    public int responseCode;
    public int uid;


    public AsyncLiveUserCount(Context context, Handler mHandler, AgoraData agoraData, int uid) {
        this.context = context;
        this.mHandler = mHandler;
        this.uid = uid;
        // Worked out once here and appended to the endpoint path in doInBackground; the execute
        // params are never read.
        BaseKeys = Utils.setUpAgoraUrlNew(agoraData);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Integer doInBackground(String... params) {

        JSONParserAgoraViewer jsonParser = new JSONParserAgoraViewer();

        JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.agora.io/dev/v1/channel/user/"+BaseKeys,
                "GET", null,1);

        Utils.sendEventGA(TAG, "Agora Live Audience Count API", "URL : https://api.agora.io/dev/v1/channel/user/"+BaseKeys);
        try {
            if (jsonObject != null) {
                Log.e("CheckSum result >>", jsonObject.toString());

                Utils.sendEventGA(TAG, "Agora Live Audience Count API", "Success Response :"+jsonObject.toString());

                JSONObject jsonObject1 = jsonObject.optJSONObject("data");

                // The count is read only when data.channel_exist is true and broadcasters is a
                // non-empty array. An existing channel with no broadcasters falls through and
                // returns 0. A missing data object or broadcasters array throws inside the try,
                // ends in the catch block, and also returns 0.
                if(jsonObject1.optBoolean("channel_exist"))
                {
                    if(jsonObject1.has("broadcasters"))
                    {
                        JSONArray array = jsonObject1.optJSONArray("broadcasters");

                        if(array.length() != 0)
                        {
                            viewers = jsonObject1.optInt("audience_total");
                            Utils.sendEventGA(TAG, "Agora Live Audience Count API", "Success");
                            MoEngageUtil.actionApiCallInternal("Agora Live Audience Count", "Success", "No Error");
                            return viewers;
                        }
                    }
                }

            } else {
                Utils.sendEventGA(TAG, "Agora Live Audience Count API", "Failed jsonObject null");
                MoEngageUtil.actionApiCallInternal("Agora Live Audience Count", "Failed", "Failed jsonObject null");
            }
        } catch (Exception e) {
            Utils.sendEventGA(TAG, "Agora Live Audience Count API", "Failed Exception : "+e.getMessage());
            MoEngageUtil.actionApiCallInternal("Agora Live Audience Count", "Failed", "Exception : s"+e.getMessage());
            e.printStackTrace();
        }
        return viewers;
    }


    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // arg1 tells the receiver whether a count was found: 1 for any nonzero result such as 25,
        // and 0 for a result of 0. obj carries the Integer in both cases.
        if(result != 0)
        {
            Message message = new Message();
            message.obj = result;
            message.arg1 = 1;

            // mHandler must not be null; the message is handled on the Looper that the Handler was
            // built for.
            mHandler.sendMessage(message);
        }
        else
        {
            Message message = new Message();
            message.obj = result;
            message.arg1 = 0;

            mHandler.sendMessage(message);
        }
    }
}
