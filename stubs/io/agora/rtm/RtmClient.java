package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Agora RTM SDK 1.x (not served here): logs in and out as asked and reports back
 * on the main thread, as the SDK does. No other user is ever online here.
 */
public class RtmClient {

    static final int CONNECTION_STATE_DISCONNECTED = 1;
    static final int CONNECTION_STATE_CONNECTED = 3;
    static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    static final int CONNECTION_CHANGE_REASON_LOGOUT = 4;
    static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
    static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    static final int LOGOUT_ERR_NOT_LOGGED_IN = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RtmClientListener listener;
    private final RtmCallManager callManager;
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
        callManager = new RtmCallManager(this);
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Invalid App ID");
        }
        return new RtmClient(listener);
    }

    /**
     * The token is ignored in this stub, while the SDK sends it to the server to authenticate the
     * login.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(userId)) {
            post(() -> callback.onFailure(new ErrorInfo(LOGIN_ERR_INVALID_ARGUMENT, "invalid user id")));
            return;
        }
        if (this.userId != null) {
            post(() -> callback.onFailure(new ErrorInfo(LOGIN_ERR_ALREADY_LOGIN, "already logged in")));
            return;
        }
        this.userId = userId;
        // The stub reports connected straight away; the SDK first reports a connecting state
        // before connected.
        post(() -> {
            if (listener != null) {
                listener.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
            }
            if (callback != null) callback.onSuccess(null);
        });
    }

    public void logout(ResultCallback<Void> callback) {
        if (userId == null) {
            post(() -> callback.onFailure(new ErrorInfo(LOGOUT_ERR_NOT_LOGGED_IN, "not logged in")));
            return;
        }
        userId = null;
        post(() -> {
            if (listener != null) {
                listener.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT);
            }
            if (callback != null) callback.onSuccess(null);
        });
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    boolean isLoggedIn() {
        return userId != null;
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
