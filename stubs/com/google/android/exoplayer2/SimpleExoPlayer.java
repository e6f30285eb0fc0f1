/*
 * No timeline, track or renderer event is ever sent. Listeners hear only loading, state and error
 * events, and after release they hear none.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.8 (not served here at this API): a player that decodes nothing. A
 * prepared source starts buffering and, as on a device with no network, fails to load after a
 * second: the player goes idle and reports the error. Events reach the listeners on the thread
 * that made the player.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final long LOAD_FAILURE_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private float volume = 1f;
    private VideoRendererEventListener videoDebugListener;
    private boolean released;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (released) return;
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_BUFFERING;
        handler.post(() -> {
            for (Player.EventListener listener : listeners) listener.onLoadingChanged(true);
            for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
        });
        // Whatever the source, the error message uses its toString, which for the media sources in
        // these stubs is the URI.
        handler.postDelayed(() -> {
            playbackState = STATE_IDLE;
            ExoPlaybackException error = ExoPlaybackException.createForSource(
                    new IOException("Unable to connect to " + mediaSource));
            for (Player.EventListener listener : listeners) listener.onLoadingChanged(false);
            for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
            for (Player.EventListener listener : listeners) listener.onPlayerError(error);
        }, LOAD_FAILURE_DELAY_MS);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Only stores the value: no audio plays, so it changes nothing.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** No video is ever decoded, so this listener is never called. */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    @Override
    public void stop() {
        if (released) return;
        handler.removeCallbacksAndMessages(null);
        if (playbackState != STATE_IDLE) {
            playbackState = STATE_IDLE;
            handler.post(() -> {
                for (Player.EventListener listener : listeners) listener.onLoadingChanged(false);
                for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
            });
        }
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoDebugListener = null;
        playbackState = STATE_IDLE;
    }
}
