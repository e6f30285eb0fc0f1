package io.agora.rtm;

/** Stand-in for the Agora RTM SDK 1.x (not served here): a call invitation this user receives. */
public interface RemoteInvitation {

    String getResponse();
}
