package io.agora.rtm;

/** Stand-in for the Agora RTM SDK 1.x (not served here): a call invitation this user sends. */
public interface LocalInvitation {

    void setContent(String content);

    String getResponse();
}
