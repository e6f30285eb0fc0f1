/*
 * Wraps the RTM client held in LiveRoomActivity.mRtmClient to log in and out, send a one-to-one
 * call invitation, and show call events as toasts. Results that reach the UI are posted through
 * runOnUiThread on the passed Context, so the Context given to the login, logout and invitation
 * code must be an Activity or the cast throws ClassCastException. sendRTMLocalInvitation builds
 * its payload with setRTMCallInviteParam from the SingletonUserInfo profile, then installs a
 * MyRtmCallEventListener that turns each invitation event into a short toast.
 */
package com.lanbera.anveshijain.rtm.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ActionCallBack;
import com.lanbera.anveshijain.livestreaming.activity.LiveRoomActivity;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RTMUtils {

    public static final String TAG = RTMUtils.class.getSimpleName();

    /**
     * Returns TAG; the login callbacks call it and discard the result.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Logs the shared client out asynchronously. Both outcomes only post an empty runnable to the
     * UI thread, so the caller gets no signal of success or failure.
     */
    public static void doLogout(Context mContext) {
        LiveRoomActivity.mRtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                ((Activity) mContext).runOnUiThread(() -> {
                    // do nothing
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                ((Activity) mContext).runOnUiThread(() -> {
                    // do nothing
                });
            }
        });
    }

    /**
     * Logs in to RTM with key and userToken. On success the callback runs on the UI thread, and a
     * null callback is skipped. On failure the reason is shown in a toast and actionCallBack is
     * not called.
     */
    public static void rtmAccountAuth(Context context, String key, String userToken, ActionCallBack actionCallBack) {
        // login is asynchronous, and both results are moved onto the UI thread before the toast or
        // the caller's callback runs.
        LiveRoomActivity.mRtmClient.login(key, userToken, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                getTag();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (actionCallBack != null) {
                            actionCallBack.onTaskCompleted();
                        }
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                getTag();
                // The message carries only the numeric error code from ErrorInfo, e.g. code 5
                // gives "login failed: 5".
                final String msg = "login failed: " + errorInfo.getErrorCode();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(context, msg);
                    }
                });
            }
        });
    }

    /**
     * Sends an invitation from the shared client to a fixed peer id, then sets a new
     * MyRtmCallEventListener for this Context on the call manager, and does so on every call.
     */
    public static void sendRTMLocalInvitation(Context context) {
        RtmCallManager rtmCallManager = LiveRoomActivity.mRtmClient.getRtmCallManager();

        LocalInvitation localInvitation = rtmCallManager.createLocalInvitation("5cda8e156338905d962b9472");
        // setRTMCallInviteParam runs twice, once for the check and once for the content, and
        // builds a new object each time.
        if (setRTMCallInviteParam() != null) {
            // String.valueOf on the JSONObject yields its JSON text, which is sent as the
            // invitation content.
            localInvitation.setContent(String.valueOf(setRTMCallInviteParam()));
            // The send result is ignored on both paths; later invitation events reach the listener
            // set below.
            rtmCallManager.sendLocalInvitation(localInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    // do nothing
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    // do nothing

                }
            });
        }

        // Set after the send call and even when no invitation was sent.
        rtmCallManager.setEventListener(new MyRtmCallEventListener(context));
    }

    /**
     * Builds the invite payload from the current user and artist config. Concatenating with ""
     * turns a null field into the text "null", e.g. a null _id gives id "null". A JSONException is
     * caught and logged, and the keys put before it are still returned.
     */
    public static JSONObject setRTMCallInviteParam() {
        JSONObject jsonObjectParams = new JSONObject();
        try {
            jsonObjectParams.put("id", "" + SingletonUserInfo.getInstance().getUserDetails()._id);
            // An empty or null first_name falls back to "Guest"; the photo falls back to an empty
            // string.
            jsonObjectParams.put("name", "" + (!TextUtils.isEmpty(SingletonUserInfo.getInstance().getUserDetails().first_name) ? SingletonUserInfo.getInstance().getUserDetails().first_name : "Guest"));
            jsonObjectParams.put("photo", "" + (!TextUtils.isEmpty(SingletonUserInfo.getInstance().getUserDetails().picture) ? SingletonUserInfo.getInstance().getUserDetails().picture : ""));
            jsonObjectParams.put("request_type", "oneToone");
            // "paid" only when the artist config, its oneonone block and a non-empty coins string
            // all exist; any missing piece gives "free".
            if (SingletonUserInfo.getInstance().getArtistConfig() != null && SingletonUserInfo.getInstance().getArtistConfig().oneonone != null && !TextUtils.isEmpty(SingletonUserInfo.getInstance().getArtistConfig().oneonone.coins)) {
                jsonObjectParams.put("commercial_type", "paid");
            } else {
                jsonObjectParams.put("commercial_type", "free");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectParams;
    }

    /**
     * Toast needs a Looper thread, which is why the callbacks here wrap this in runOnUiThread.
     */
    public static void showToast(Context mContext, final String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows each call event as a toast naming the callback plus the invitation's getResponse()
     * text. The response and errorCode arguments are not shown, and no invitation is accepted or
     * refused here.
     */
    public static class MyRtmCallEventListener implements RtmCallEventListener {

        /**
         * Must be an Activity, since each callback casts it.
         */
        public Context context;

        public MyRtmCallEventListener(Context mContext) {
            this.context = mContext;
        }

        @Override
        public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onLocalInvitationReceivedByPeer : " + localInvitation.getResponse());
                }
            });
        }

        @Override
        public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onLocalInvitationAccepted : " + localInvitation.getResponse());
                }
            });
        }

        @Override
        public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onLocalInvitationRefused : " + localInvitation.getResponse());
                }
            });
        }

        @Override
        public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onLocalInvitationCanceled : " + localInvitation.getResponse());
                }
            });
        }

        @Override
        public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onLocalInvitationFailure : " + localInvitation.getResponse());
                }
            });
        }

        @Override
        public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onRemoteInvitationReceived : " + remoteInvitation.getResponse());
                }
            });
        }

        @Override
        public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onRemoteInvitationAccepted : " + remoteInvitation.getResponse());
                }
            });
        }

        @Override
        public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onRemoteInvitationRefused : " + remoteInvitation.getResponse());
                }
            });
        }

        @Override
        public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onRemoteInvitationCanceled : " + remoteInvitation.getResponse());
                }
            });
        }

        @Override
        public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, "onRemoteInvitationFailure : " + remoteInvitation.getResponse());
                }
            });
        }
    }
}
