package io.agora.rtm;

/** Stand-in for the Agora RTM SDK 1.x (not served here): the client's connection and peer messages. */
public interface RtmClientListener {

    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);
}
