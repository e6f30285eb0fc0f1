package io.agora.rtm;

/** Stand-in for the Agora RTM SDK 1.x (not served here): the outcome of a call. */
public interface ResultCallback<T> {

    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
