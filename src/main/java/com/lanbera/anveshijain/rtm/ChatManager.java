/*
 * Creates an Agora RTM client for each manager and routes the peer messages it receives into the
 * manager's pool, keyed by sender; getAllOfflineMessages reads them back.
 */
package com.lanbera.anveshijain.rtm;

import android.content.Context;
import android.util.Log;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.List;

/**
 * Owns the Agora RTM client of the live room. Peer messages that arrive are kept per sender in
 * an RtmMessagePool until read.
 */
public class ChatManager {

    private static final String TAG = ChatManager.class.getSimpleName();

    private final RtmMessagePool messagePool = new RtmMessagePool();
    private RtmClient rtmClient;

    public ChatManager(Context context, String appId) {
        try {
            // Uses the application context so that the client does not hold on to an activity.
            rtmClient = RtmClient.createInstance(context.getApplicationContext(), appId, new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    Log.d(TAG, "RTM connection state " + state + ", reason " + reason);
                }

                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                    // Stored under peerId, which is the account later passed to
                    // getAllOfflineMessages.
                    messagePool.addOfflineMessage(message, peerId);
                }
            });
        } catch (Exception e) {
            // Creation errors are only logged, so rtmClient stays null and getRtmClient then
            // returns null; callers must check for it.
            Log.e(TAG, "RTM client could not be created", e);
        }
    }

    public RtmClient getRtmClient() {
        return rtmClient;
    }

    public List<RtmMessage> getAllOfflineMessages(String account) {
        return messagePool.getOfflineMessages(account);
    }
}
