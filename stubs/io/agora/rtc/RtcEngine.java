package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Random;

/**
 * Stand-in for the Agora RTC SDK 3.x (not served here as JVM code): the engine joins and leaves
 * the channels it is asked for and tells its handler, on the main thread, as the SDK does. No
 * media flows: nobody else is ever in the channel, so no remote video arrives, and renderer views
 * stay blank.
 */
public class RtcEngine {

    private static RtcEngine engine;

    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int channelProfile;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean videoEnabled;
    private boolean localAudioMuted;
    private VideoEncoderConfiguration encoderConfiguration;
    private String channel;
    private String token;
    private int uid;
    private long joinStartedAt;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (engine == null) {
            engine = new RtcEngine(appId, handler);
        }
        return engine;
    }

    public static synchronized void destroy() {
        if (engine != null) {
            engine.mainHandler.removeCallbacksAndMessages(null);
            engine = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    /** Changes the role; in a channel the handler is told, as the SDK does. */
    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) return -2;
        int oldRole = clientRole;
        clientRole = role;
        if (channel != null && oldRole != role) {
            mainHandler.post(() -> handler.onClientRoleChanged(oldRole, role));
        }
        return 0;
    }

    /** Binds the camera preview to a view; there is no camera here, so the view stays blank. */
    public int setupLocalVideo(VideoCanvas canvas) {
        return canvas != null && canvas.view != null ? 0 : -2;
    }

    /** Binds a remote user's video to a view; no video ever arrives, so the view stays blank. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas != null && canvas.view != null ? 0 : -2;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) return -17;
        if (TextUtils.isEmpty(channelName)) return -2;
        this.token = token;
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        joinStartedAt = SystemClock.elapsedRealtime();
        String joined = channel;
        int joinedUid = uid;
        mainHandler.post(() -> {
            handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
            if (TextUtils.isEmpty(appId)) {
                handler.onError(Constants.ERR_INVALID_APP_ID);
                return;
            }
            handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
            handler.onJoinChannelSuccess(joined, joinedUid, (int) (SystemClock.elapsedRealtime() - joinStartedAt));
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        channel = null;
        token = null;
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(() -> handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED,
                Constants.CONNECTION_CHANGED_LEAVE_CHANNEL));
        return 0;
    }

    public int renewToken(String token) {
        if (channel == null) return -7;
        this.token = token;
        return 0;
    }
}
