package com.lanbera.anveshijain.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lanbera.anveshijain.models.agoramodel.AgoraData;
import com.lanbera.anveshijain.utils.JSONParserAgoraViewer;
import com.lanbera.anveshijain.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks Agora's channel REST service whether the event's channel has a broadcaster, off the main
 * thread, and reports to the handler: what is the request code given, arg1 is 1 when the artist
 * is live and 0 otherwise, obj is the audience count.
 */
public class LiveStatusAsyncTask extends AsyncTask<Void, Void, Integer> {

    public static String CHANNEL_USER_URL = "https://api.agora.io/dev/v1/channel/user/";

    public Context context;
    public Handler handler;
    public int requestCode;
    public AgoraData agoraData;
    public int audience;

    public LiveStatusAsyncTask(Context context, Handler handler, int requestCode, AgoraData agoraData) {
        this.context = context;
        this.handler = handler;
        this.requestCode = requestCode;
        this.agoraData = agoraData;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            JSONObject response = new JSONParserAgoraViewer().makeHttpRequest(CHANNEL_USER_URL + Utils.setUpAgoraUrlNew(agoraData), "GET", null, 1);
            JSONObject data = response == null ? null : response.optJSONObject("data");
            if (data != null && data.optBoolean("channel_exist")) {
                JSONArray broadcasters = data.optJSONArray("broadcasters");
                if (broadcasters != null && broadcasters.length() > 0) {
                    audience = data.optInt("audience_total");
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer live) {
        Message message = Message.obtain();
        message.what = requestCode;
        message.arg1 = live;
        message.obj = audience;
        handler.sendMessage(message);
    }
}
