package io.agora.rtm;

/** Stand-in for the Agora RTM SDK 1.x (not served here): a text message. */
public abstract class RtmMessage {

    public abstract String getText();
}
