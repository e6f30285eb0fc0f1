/*
 * Reacts to the result of an Agora RTM request used for the video-call queue. On success it swaps
 * the video call button's click handler so taps only show an "already in queue" toast. After 60
 * seconds it restores the button's enabled state, opacity and a handler that either reports a
 * connected call or opens the request dialog. The activity and context passed to the constructor
 * are kept for the button lookup, toasts and dialog.
 */
package com.lanbera.anveshijain.livestreaming.activity;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.utils.MoEngageUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class RequestQueueCallback implements ResultCallback<Void> {
    private final LiveRoomActivity  activity;
    private final Context context;

    public RequestQueueCallback(LiveRoomActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess(Void responseInfo) {

        // While the request is pending, each tap shows a toast and starts no new request.
        LiveRoomActivity.getVideoCallButton(activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Request is already in queue", Toast.LENGTH_SHORT).show();
            }
        });

        // Re-enable the video call button after one minute
        new Handler().postDelayed(new Runnable() {
            // The no-argument Handler binds to the Looper of the thread that ran onSuccess, so
            // this runnable runs on that thread.
            public void run() {

                // Enabling the button and setting alpha to 1 restores full opacity, whatever state
                // it was left in before.
                LiveRoomActivity.getVideoCallButton(activity).setEnabled(true);
                LiveRoomActivity.getVideoCallButton(activity).setAlpha(1f);
                LiveRoomActivity.getVideoCallButton(activity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // An active call takes precedence, so the request dialog is only shown
                        // when no call is connected.
                        if (LiveRoomActivity.isCallConnected(activity)) {
                            Toast.makeText(activity.getApplicationContext(), R.string.live_call_connected,Toast.LENGTH_LONG).show();

                        } else {

                            MoEngageUtil.actionClicked("VideoCalling","ShowingCallPopup");
                            activity.showVideoCallRequestDialog(context);

                        }
                    }
                });

            }
        }, 60000);
    }

    /**
     * A failed request changes nothing, so the button keeps its current listener and state.
     */
    @Override
    public void onFailure(ErrorInfo errorInfo) {
    }
}
