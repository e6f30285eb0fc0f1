/*
 * Receives the Agora RTC engine callbacks for ActivityGoLiveAgora and turns them into changes on
 * that screen. Callbacks that touch views post their work with runOnUiThread. All screen state is
 * reached through static accessors on ActivityGoLiveAgora that take the stored activity. The
 * connecting label is shared by several handlers: it shows the connecting state when remote video
 * first decodes, and it carries the offline, poor-network and no-internet messages; good reception
 * hides it again. When the channel token is about to expire, a new one is fetched over REST, saved
 * in shared preferences and passed to the engine.
 */
package com.lanbera.anveshijain.activity;

import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.agoramodel.AgoraMain;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.Utils;

import io.agora.rtc.IRtcEngineEventHandler;
import retrofit2.Response;

class AgoraEventHandler extends IRtcEngineEventHandler {

    /**
     * Activity whose views, flags and engine every callback reaches; it is held for the lifetime
     * of this handler.
     */
    private final ActivityGoLiveAgora activity;

    AgoraEventHandler(ActivityGoLiveAgora activity) {
        this.activity = activity;
    }

    /**
     * Shows the connecting label at once. After 500 ms on the UI thread it sets the static
     * isLiveStreamEnd flag, hides the label, fades in the live image and attaches the remote view
     * for this uid.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.VISIBLE);
                // Created inside the UI-thread runnable, so this Handler is bound to the main
                // looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityGoLiveAgora.isLiveStreamEnd = true;
                        ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.GONE);
                        ActivityGoLiveAgora.getImgLive(activity).startAnimation(ActivityGoLiveAgora.getAnimFadein(activity));
                        ActivityGoLiveAgora.setupRemoteVideoOf(activity, uid);
                    }
                }, 500);

            }
        });
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {

        activity.runOnUiThread(new Runnable()

        {
            @Override
            public void run() {

                if (ActivityGoLiveAgora.getTvVideoPauseResume(activity).getVisibility() == View.VISIBLE) {
                    ActivityGoLiveAgora.getTvVideoPauseResume(activity).setVisibility(View.GONE);
                }

                // In Agora's constants, reason 0 means the user left and 1 means the connection
                // dropped. Any other reason only hides the pause label.
                if (reason == 0)
                {
                    ActivityGoLiveAgora.callOnRemoteUserLeft(activity);
                } else if (reason == 1)
                {
                    // Marked offline first so that onNetworkQuality stops hiding the label. The
                    // offline message is written only when the label is GONE, which leaves any
                    // message already shown in place.
                    ActivityGoLiveAgora.setRemoteUserOffline(activity, true);
                    if (ActivityGoLiveAgora.getTvConnecting(activity).getVisibility() == View.GONE) {

                        ActivityGoLiveAgora.getTvConnecting(activity).setText(ActivityGoLiveAgora.getContext(activity).getResources().getString(R.string.str_celeb_offline));
                        ActivityGoLiveAgora.getTvConnecting(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.whiteTransColorFilter));
                        ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.VISIBLE);
                        ActivityGoLiveAgora.getTvConnecting(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.dim_background));

                    }
                }
            }
        });
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        final String str = "onError : " + err;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Every error code leads to the same generic alert; the code itself is not shown
                // to the user.
                Utils.SingleButtonDialogWithFinish(ActivityGoLiveAgora.getContext(activity), "Alert", ActivityGoLiveAgora.getContext(activity).getResources().getString(R.string.txt_something_wrong), false);

            }
        });

    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();

        final String str = "onConnectionLost : " + ActivityGoLiveAgora.getUid(activity);

    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwarded on the UI thread with the uid and its new muted state.
                ActivityGoLiveAgora.callOnRemoteUserVideoMuted(activity, uid, muted);
            }
        });

    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        super.onConnectionStateChanged(state, reason);

    }

    /**
     * Asks the server for a fresh token of the channel and hands it to the engine; the expiring
     * one would not keep the session.
     */
    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        super.onTokenPrivilegeWillExpire(token);

        // Session token of the signed-in user; it is empty when none is stored.
        String authToken = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");
        PostApiClient.get().getAgoraAuthToken(authToken, "", "5c64113f5da34ec48fbd3fa9", "android", "3.0.9", SingletonUserInfo.getInstance().getArtistConfig().channel_namespace).enqueue(new RestCallBack<AgoraMain>() {
            @Override
            public void onResponseSuccess(Response<AgoraMain> response) {
                // Only a response that carries a token is used, and it is saved under
                // "agora_token" before renewToken is called. A failed or empty response is dropped
                // with no retry, so the engine keeps the expiring token.
                if (response.body() != null && response.body().data != null && response.body().data.token != null) {
                    PPSharedPreference.getInstance().getSharedPreferences().edit().putString("agora_token", response.body().data.token).apply();
                    ActivityGoLiveAgora.getRtcEngine(activity).renewToken(response.body().data.token);
                }
            }

            @Override
            public void onResponseFailure(int statusCode, String message) {
            }
        });
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        super.onRemoteVideoStats(stats);
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed);


    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);

        // Acts on the receive quality of any reported uid. On Agora's scale 1 is excellent and 6
        // means down; values 2 to 5 change nothing here.
        switch (rxQuality) {
            case 1: {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While the remote user is marked offline the label is left alone, so good
                        // reception does not hide the offline message.
                        if (!ActivityGoLiveAgora.isRemoteUserOffline(activity)) {
                            if (ActivityGoLiveAgora.getTvConnecting(activity) != null && ActivityGoLiveAgora.getTvConnecting(activity).getVisibility() == View.VISIBLE) {
                                ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.GONE);
                            } else {
                                ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.GONE);
                            }
                        }
                    }
                });


                break;

            }
            case 6: {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The condition holds for every state except INVISIBLE, so the no-internet
                        // message replaces whatever the label currently shows.
                        if (ActivityGoLiveAgora.getTvConnecting(activity).getVisibility() == View.VISIBLE || ActivityGoLiveAgora.getTvConnecting(activity).getVisibility() == View.GONE) {
                            ActivityGoLiveAgora.getTvConnecting(activity).setText("Please check internet connection");
                            ActivityGoLiveAgora.getTvConnecting(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.dim_background1));
                            ActivityGoLiveAgora.getTvConnecting(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.white));
                            ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.VISIBLE);
                        }
                    }
                });


                break;
            }
        }
    }

    /**
     * Posts its view changes to the UI thread. The pause/resume label is hidden for every type.
     */
    @Override
    public void onNetworkTypeChanged(final int type) {
        super.onNetworkTypeChanged(type);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


        if (ActivityGoLiveAgora.getTvVideoPauseResume(activity).getVisibility() == View.VISIBLE) {
            ActivityGoLiveAgora.getTvVideoPauseResume(activity).setVisibility(View.GONE);
        }

        // Only types -1, 0 and 5 are handled; any other type leaves the connecting label as it is.
        switch (type) {

            case -1: {
                // Written only when the label is GONE, so an offline or connecting message already
                // on screen stays.
                if (ActivityGoLiveAgora.getTvConnecting(activity).getVisibility() == View.GONE) {

                    ActivityGoLiveAgora.getTvConnecting(activity).setText("Please check internet connection...");
                    ActivityGoLiveAgora.getTvConnecting(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.dim_background1));
                    ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.VISIBLE);
                    ActivityGoLiveAgora.getTvConnecting(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.white));
                }
                break;

            }
            case 0: {
                // Same rule as type -1: the poor-connection text appears only when no other
                // message is showing.
                if (ActivityGoLiveAgora.getTvConnecting(activity).getVisibility() == View.GONE) {
                    ActivityGoLiveAgora.getTvConnecting(activity).setText("Poor internet connection...");
                    ActivityGoLiveAgora.getTvConnecting(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.dim_background1));
                    ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.VISIBLE);
                    ActivityGoLiveAgora.getTvConnecting(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.white));

                }
                break;
            }
            case 5: {

                // Type 5 hides a visible label whichever message it holds, including the offline
                // one.
                if (ActivityGoLiveAgora.getTvConnecting(activity) != null && ActivityGoLiveAgora.getTvConnecting(activity).getVisibility() == View.VISIBLE) {
                    ActivityGoLiveAgora.getTvConnecting(activity).setVisibility(View.GONE);

                }
                break;
            }

        }
            }
        });
    }
}
