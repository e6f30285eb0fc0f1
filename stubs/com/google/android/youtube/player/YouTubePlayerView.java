package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API (not served here): the player runs inside the
 * YouTube app, which is not installed here, so initializing fails with SERVICE_MISSING, reported
 * on the main thread; the view stays black.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        mainHandler.post(() -> listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING));
    }
}
